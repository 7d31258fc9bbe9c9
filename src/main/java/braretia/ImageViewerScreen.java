/*
 * Shows one image at full size and lets the arrow keys pan it by drawing it at a negative offset
 * held in cameraX and cameraY. The constructor measures the screen and the image once, then
 * derives the pan step and whether each axis can scroll at all. Leaving through a command drops
 * the image reference, asks for garbage collection and shows the previous screen, and after
 * enableExit it also calls BrareTia.exit first.
 */
package braretia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import braretia.util.AppContext;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;

public class ImageViewerScreen extends BaseCanvas
  implements CommandListener
{
  private Command backCommand;
  private Command exitCommand;
  private Command closeCommand;
  private boolean exitOnBack = false;
  private Image image;
  private int scrW;
  private int scrH;
  private int imgW;
  private int imgH;
  /**
   * Top-left corner where the image is drawn. It starts at 0, and keyPressed only moves it by
   * whole steps that keep it at or below 0.
   */
  private int cameraX;
  private int cameraY;
  private int step;
  private int rightBoundary;
  private int bottomBoundary;

  public ImageViewerScreen(Image image)
  {
    setCommandListener(this);

    this.backCommand = new Command("กลับ", Command.EXIT, 1);
    addCommand(this.backCommand);

    this.image = image;
    this.scrW = ScreenCanvas.getScreenWidth();
    this.scrH = ScreenCanvas.getScreenHeight();
    this.imgW = this.image.getWidth();
    this.imgH = this.image.getHeight();

    this.cameraX = 0;
    this.cameraY = 0;

    // Integer division happens first. A width of 176 gives 176/100 = 1, times 5, so a step of 5
    // px. Screens narrower than 100 px get the same 5 px step.
    this.step = Math.max(5, this.scrW / 100 * 5);

    // Only ever tested for being above 0, which marks the image as wider than the screen and so
    // pannable sideways.
    this.rightBoundary = (this.image.getWidth() - this.scrW);
    if (this.rightBoundary < 0) {
      this.rightBoundary = 0;
    }
    this.bottomBoundary = (this.image.getHeight() - this.scrH);
    if (this.bottomBoundary < 0)
      this.bottomBoundary = 0;
  }

  public void commandAction(Command c, Displayable d)
  {
    // Every handled type ends at the final setCurrent, while an unhandled type returns without
    // switching screens.
    switch (c.getCommandType()) {
    case Command.EXIT:
      if (this.exitOnBack) {
        BrareTia.exit();

        this.image = null;
        Runtime.getRuntime().gc();

        AppContext.getDisplay().setCurrent(this.previous);
      } else {
        this.image = null;
        Runtime.getRuntime().gc();

        AppContext.getDisplay().setCurrent(this.previous);
        this.image = null;
        Runtime.getRuntime().gc();
        AppContext.getDisplay().setCurrent(this.previous);
      }
      break;
    case Command.BACK:
      this.image = null;
      Runtime.getRuntime().gc();

      AppContext.getDisplay().setCurrent(this.previous);
      break;
    case Command.OK:
      break;
    default:
      return;
    }
    AppContext.getDisplay().setCurrent(this.previous);
  }

  protected void keyPressed(int keyCode) {
    switch (GameCanvas.getInstance().translateKey(keyCode)) {
    case Canvas.UP:
      // Moves back toward 0 only when a whole step fits, so an offset of -3 with a step of 5 stays
      // at -3.
      if ((this.bottomBoundary > 0) && (
        this.cameraY + this.step <= 0)) {
        this.cameraY += this.step;
      }

      break;
    case Canvas.DOWN:
      // Stops once another step would lift the image's bottom edge above the screen's. With imgH
      // 300, scrH 208 and step 5, the offset falls to -90 and stops there, because -95 would leave
      // the edge at 205.
      if ((this.bottomBoundary > 0) && 
        (this.imgH + this.cameraY - this.step >= this.scrH)) {
        this.cameraY -= this.step;
      }
      break;
    case Canvas.LEFT:
      if ((this.rightBoundary > 0) && (
        this.cameraX + this.step <= 0)) {
        this.cameraX += this.step;
      }

      break;
    case Canvas.RIGHT:
      if ((this.rightBoundary > 0) && 
        (this.imgW + this.cameraX - this.step >= this.scrW)) {
        this.cameraX -= this.step;
      }
      break;
    }
    repaint();
  }

  protected void paint(Graphics g) {
    // The offset pushes parts of the image past the top and left edges, and the clip keeps the
    // drawing inside the screen.
    g.setClip(0, 0, ScreenCanvas.getScreenWidth(), 
      ScreenCanvas.getScreenHeight());

    g.drawImage(this.image, this.cameraX, this.cameraY, Graphics.TOP | Graphics.LEFT);
  }

  protected void showNotify() {
    repaint();
  }

  protected void hideNotify()
  {
  }

  public void enableExit() {
    this.exitOnBack = true;
    removeCommand(this.backCommand);

    // The new command keeps the EXIT type, so commandAction now takes its exitOnBack branch.
    this.backCommand = new Command("ออก", Command.EXIT, 1);
    addCommand(this.backCommand);
  }
}
