package braretia;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import braretia.lib.codec.ImageDecoder;
import braretia.util.AppContext;
import braretia.util.LineReader;

/**
 * The phone the tests drive: MicroEmulator's headless host started inside the test JVM with memory
 * record stores, and the lottery stand-in of stubs/ started the way the README starts it.
 */
final class Phone {

    static final String KEY = "123456789012";
    static final String MEMBER_XML = "<MID>MS9999999999</MID><MEP>9999-99-99</MEP><MMG>NO MESSAGE</MMG>";
    private static final long WAIT_MS = 20000;

    private Phone() {
    }

    /** Starts the MIDlet on empty memory record stores and waits for its first screen. */
    static Displayable boot() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "braretia.BrareTia"});
        long end = System.currentTimeMillis() + WAIT_MS;
        while (AppContext.getDisplay() == null || current() == null || current() instanceof StartupCanvas) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet showed no screen");
            }
            Thread.sleep(20);
        }
        return current();
    }

    static Displayable current() {
        return AppContext.getDisplay().getCurrent();
    }

    /** Waits until a screen of the given class other than the one given is current. */
    static <T> T await(Class<T> type, Displayable other) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            Displayable now = current();
            if (type.isInstance(now) && now != other) {
                Thread.sleep(50);
                return type.cast(now);
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + type.getSimpleName() + " but showing " + now);
            }
            Thread.sleep(20);
        }
    }

    static <T> T await(Class<T> type) throws InterruptedException {
        return await(type, null);
    }

    /** Presses a key as the device sends it: game actions through the device's own key codes. */
    static void press(Canvas screen, int gameActionOrDigit) throws Exception {
        int code = gameActionOrDigit >= Canvas.KEY_NUM0 || gameActionOrDigit < 0
            ? gameActionOrDigit : screen.getKeyCode(gameActionOrDigit);
        java.lang.reflect.Method keyPressed = findMethod(screen.getClass(), "keyPressed");
        keyPressed.setAccessible(true);
        keyPressed.invoke(screen, new Object[] {Integer.valueOf(code)});
    }

    static void press(Canvas screen, int gameAction, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(screen, gameAction);
        }
    }

    static void type(Canvas screen, String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            press(screen, digits.charAt(i));
        }
    }

    /** Gives the screen a command of the given type, as its soft key would. */
    static void command(Displayable screen, int type) {
        ((CommandListener) screen).commandAction(new Command("", type, 1), screen);
    }

    /** The text a MessageCanvas (or any screen holding one scroll list) shows. */
    static String text(Displayable screen) throws Exception {
        Class c = screen.getClass();
        while (c != null) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == braretia.ui.ScrollList.class) {
                    f.setAccessible(true);
                    return ((braretia.ui.ScrollList) f.get(screen)).getText();
                }
            }
            c = c.getSuperclass();
        }
        throw new AssertionError("no text on " + screen);
    }

    /** The title bar text of a screen. */
    static String title(Displayable screen) throws Exception {
        for (Field f : screen.getClass().getDeclaredFields()) {
            if (f.getType() == braretia.ui.Indicator.class) {
                f.setAccessible(true);
                return ((braretia.ui.Indicator) f.get(screen)).getText();
            }
        }
        throw new AssertionError("no title on " + screen);
    }

    static Object field(Object owner, String name) throws Exception {
        Class c = owner.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    private static java.lang.reflect.Method findMethod(Class c, String name) throws NoSuchMethodException {
        while (c != null) {
            try {
                return c.getDeclaredMethod(name, new Class[] {int.class});
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The draws of the bundled data.bin, decoded as CreditsScreen decodes them. */
    static List<String> bundledDraws() {
        List<String> draws = new ArrayList<String>();
        InputStream in = BrareTia.class.getResourceAsStream("data.bin");
        LineReader reader = new LineReader(in);
        String line;
        while ((line = reader.readLine()) != null) {
            String key = line.substring(line.length() - 9);
            draws.add(new String(ImageDecoder.decode(key + line.substring(0, line.length() - 9))));
        }
        reader.close();
        return draws;
    }

    /** The bundled draws, each split into its fields. */
    static List<String[]> bundledFields() {
        List<String[]> draws = new ArrayList<String[]>();
        for (String draw : bundledDraws()) {
            draws.add(draw.split(" "));
        }
        return draws;
    }

    /**
     * Writes the stores an installed phone holds, as CreditsScreen and AgreementScreen would after
     * a licence check that the tests do not pass: config records 1-7, agreement and lottery.
     */
    static void install(String serviceDate, String memberXml) throws Exception {
        for (String name : new String[] {"config", "agreement", "lottery"}) {
            try {
                RecordStore.deleteRecordStore(name);
            } catch (Exception e) {
            }
        }
        String[] config = {"<VER>1.01</VER>", "0812345678", KEY, "010101010101", "721", memberXml, serviceDate};
        write("config", config);
        write("agreement", new String[] {"accept"});
        write("lottery", bundledDraws().toArray(new String[0]));
    }

    static void write(String name, String[] records) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        for (String record : records) {
            byte[] data = record.getBytes("UTF-8");
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
    }

    static String record(String name, int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        String value = new String(store.getRecord(id), "UTF-8");
        store.closeRecordStore();
        return value;
    }

    /**
     * Starts the program again on the stores as they are, as a new start of the MIDlet does: the
     * start-up routing keeps its choice in static fields, which a new process begins without.
     */
    static <T> T start(Class<T> expected) throws Exception {
        for (String flag : new String[] {"setupShown", "agreementShown", "noticeShown", "expiryWarned"}) {
            Field f = StartupCanvas.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.setBoolean(null, false);
        }
        Displayable before = current();
        AppContext.getDisplay().setCurrent(new StartupCanvas());
        return await(expected, before);
    }

    /** An installed phone on its main menu. */
    static MainMenuScreen installed() throws Exception {
        boot();
        install("2099-12-31", MEMBER_XML);
        return start(MainMenuScreen.class);
    }

    /** Opens main menu group `group` and its entry `entry`, returning the entry's screen. */
    static <T> T open(int group, int entry, Class<T> type) throws Exception {
        MainMenuScreen menu = await(MainMenuScreen.class);
        select(menu, group);
        MySubMenu sub = await(MySubMenu.class);
        select(sub, entry);
        return await(type);
    }

    /** Moves a menu's selection down to the given row, from wherever it stands, and fires. */
    static void select(Canvas menu, int row) throws Exception {
        Object list = field(menu, "menuList");
        int rows = ((java.util.Vector) field(list, "items")).size();
        int at = ((Integer) field(list, "selectedIndex")).intValue();
        press(menu, Canvas.DOWN, (row - at + rows) % rows);
        press(menu, Canvas.FIRE);
    }

    /**
     * Opens a waiting screen from `form` with `key` while the worker cannot read the lottery store,
     * cancels it, then lets the worker run to its end: the form must stay, with no exception.
     */
    static void cancelWhileReading(Canvas form, int key, Class waiting) throws Exception {
        RecordStore lottery = RecordStore.openRecordStore("lottery", false);
        Canvas screen;
        synchronized (lottery) {
            press(form, key);
            screen = cancel(form, waiting);
        }
        finish(form, screen);
    }

    /**
     * Opens a waiting screen from `form` with `key` while the service holds its answer, cancels it,
     * then lets the service answer `reply`: the form must stay, with no exception.
     */
    static void cancelWhileFetching(Canvas form, int key, Class waiting, String reply) throws Exception {
        ServerSocket service = new ServerSocket(0);
        service.setSoTimeout((int) WAIT_MS);
        proxy(service.getLocalPort());
        press(form, key);
        Canvas screen = cancel(form, waiting);
        Socket request = service.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
        while (in.readLine().length() > 0) {
        }
        byte[] body = reply.getBytes("UTF-8");
        OutputStream out = request.getOutputStream();
        out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
        out.write(body);
        request.close();
        service.close();
        finish(form, screen);
    }

    static Canvas cancel(Canvas form, Class waiting) throws Exception {
        Canvas screen = (Canvas) await(waiting);
        uncaught = null;
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                uncaught = e;
            }
        });
        command(screen, Command.EXIT);
        await(form.getClass());
        return screen;
    }

    private static Throwable uncaught;

    static void finish(Canvas form, Canvas screen) throws Exception {
        for (Field f : screen.getClass().getDeclaredFields()) {
            if (f.getType() == Thread.class) {
                f.setAccessible(true);
                ((Thread) f.get(screen)).join(WAIT_MS);
            }
        }
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (uncaught != null) {
            throw new AssertionError(uncaught);
        }
        if (current() != form) {
            throw new AssertionError("cancelled, yet showing " + current());
        }
    }

    private static Process stub;
    private static int stubPort;

    /** Starts the stand-in of stubs/ on a free loopback port and points the JVM's proxy at it. */
    static void startStub() throws Exception {
        if (stub != null) {
            proxy(stubPort);
            return;
        }
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        stub = new ProcessBuilder(java, "stubs/LotteryServer.java", String.valueOf(port))
            .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        String line = out.readLine();
        if (line == null || line.indexOf("listening") < 0) {
            throw new AssertionError("stand-in did not start: " + line);
        }
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                stub.destroy();
            }
        });
        stubPort = port;
        proxy(port);
    }

    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A loopback port where nothing listens. */
    static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }
}
