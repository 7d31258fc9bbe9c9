/*
 * Exercises the main menu and its four group submenus on an installed phone: wrap-around
 * selection, the entries and commands that end the program or return, the text screens the groups
 * open, and line scrolling in MessageCanvas. Titles and entries are compared with MenuRegistry.
 */
package braretia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    private MainMenuScreen menu;

    @Before
    public void installed() throws Exception {
        menu = Phone.installed();
    }

    @Test
    public void mainMenuSelectionWrapsAndOpensTheGroup() throws Exception {
        // The main menu has five entries, so eight DOWNs from the top wrap to index 3 and one UP
        // gives 2, the data group.
        Phone.press(menu, Canvas.DOWN, 8);
        Phone.press(menu, Canvas.UP);
        Phone.command(menu, Command.OK);
        MySubMenu sub = Phone.await(MySubMenu.class);
        assertEquals(MenuRegistry.dataTitle, sub.title);
    }

    @Test
    public void mainMenuFifthEntryEndsTheProgram() throws Exception {
        // UP from the first entry wraps to the fifth, which ends the program.
        Phone.press(menu, Canvas.UP);
        Phone.press(menu, Canvas.FIRE);
        assertNull(BrareTia.getInstance());
    }

    @Test
    public void mainMenuExitEndsTheProgram() throws Exception {
        Phone.command(menu, Command.EXIT);
        assertNull(BrareTia.getInstance());
    }

    @Test
    public void everyGroupShowsItsEntriesAndItsLastEntryReturns() throws Exception {
        for (int group = 0; group < 4; group++) {
            // Each submenu must have one screen per label; UP from its first item wraps to the
            // last, which returns to the same main menu.
            Phone.select(menu, group);
            MySubMenu sub = Phone.await(MySubMenu.class);
            assertEquals(MenuRegistry.getGroupTitle(group), sub.title);
            assertArrayEquals(MenuRegistry.getGroupItems(group), sub.itemLabels);
            assertEquals(sub.itemLabels.length, sub.itemScreens.length);
            Phone.press(sub, Canvas.UP);
            Phone.command(sub, Command.OK);
            assertSame(menu, Phone.await(MainMenuScreen.class));
        }
    }

    @Test
    public void subMenuExitEndsTheProgram() throws Exception {
        Phone.press(menu, Canvas.FIRE);
        Phone.command(Phone.await(MySubMenu.class), Command.EXIT);
        assertNull(BrareTia.getInstance());
    }

    @Test
    public void textScreensShowTheirFilesAndReturn() throws Exception {
        // Each row is group index, item index and text the opened screen must contain; EXIT then
        // returns to the submenu, whose last item goes back to the main menu.
        String[][] entries = {
            {"0", "3", "ค้นหาผลสลากที่เก็บไว้ในเครื่อง"},
            {"2", "3", "รับงวดใหม่จากแม่ข่าย"},
            {"3", "3", "เงื่อนไขการใช้บริการ"},
            {"3", "4", "ศูนย์บริการลูกค้า 02-000-0000"}};
        for (int i = 0; i < entries.length; i++) {
            MessageCanvas text = Phone.open(Integer.parseInt(entries[i][0]), Integer.parseInt(entries[i][1]),
                MessageCanvas.class);
            assertTrue(Phone.text(text), Phone.text(text).indexOf(entries[i][2]) >= 0);
            Phone.command(text, Command.EXIT);
            MySubMenu sub = Phone.await(MySubMenu.class);
            Phone.select(sub, sub.itemLabels.length - 1);
            Phone.await(MainMenuScreen.class);
        }
    }

    @Test
    public void longTextScrollsOneLineAtATime() throws Exception {
        StringBuffer lines = new StringBuffer();
        // Forty lines need scrolling; UP at the top keeps offset 0, two DOWNs give 2, one UP gives
        // 1.
        for (int i = 0; i < 40; i++) {
            lines.append("line ").append(i).append('\n');
        }
        MessageCanvas text = new MessageCanvas("t", lines.toString());
        Object list = Phone.field(text, "textBox");
        Phone.press(text, Canvas.UP);
        assertEquals(Integer.valueOf(0), Phone.field(list, "scrollOffset"));
        Phone.press(text, Canvas.DOWN, 2);
        assertEquals(Integer.valueOf(2), Phone.field(list, "scrollOffset"));
        Phone.press(text, Canvas.UP);
        assertEquals(Integer.valueOf(1), Phone.field(list, "scrollOffset"));
    }
}
