package braretia.util;

import java.io.IOException;
import java.io.InputStream;

public class LineReader {


  public InputStream stream = null;

  public static final int ERROR_EOF = -1;
  public static final int ERROR_OPEN = -2;
  public static final int ERROR_READ = -3;


  public LineReader(InputStream stm) {

    ErrorState.reset();
    stream = stm;
    if (stream == null) {
      ErrorState.setError(ERROR_OPEN, "File not found");
    }
  }

  /**
   * Closes the underlying stream.
   */
  public void close() {
    try {
      if (stream != null)
        stream.close();
    } catch (IOException ex) {
    }
  }
  /**
   * Reads the next line in the file. Returns null upon EOF or failure.
   */
  public String readLine() {
    String strBuff = null;
    int ch;
    int ptr = 0;
    int count = 0;
    // The buffer starts at 256 characters and doubles for a longer line.
    char[] cBuf = new char[256];

    // Any pending ErrorState error, including one set by the constructor, makes every read return
    // null without touching the stream.
    if (ErrorState.isError()) {
      return null;
    }
    ErrorState.reset();

    try {

      //-----| check stream |-----
      if ( (ch = stream.read()) == -1) {
        return null;
      }

      //-----| started line read |-----
      while (true) {

        // An empty line returns "", not null. Only end of stream gives null.
        if (ch == '\n') {
          strBuff = new String(cBuf, 0, count);
          cBuf = null;
          return (strBuff);
        }
        // '\r' is dropped, so LF and CRLF line endings both work. Each byte becomes one char, with
        // no decoding.
        if (ch != '\r') {
          if (ptr == cBuf.length) {
            char[] longer = new char[ptr * 2];
            System.arraycopy(cBuf, 0, longer, 0, ptr);
            cBuf = longer;
          }
          cBuf[ptr++] = (char) ch;
          count++;
        }

        // read next
        if ( (ch = stream.read()) == -1) {
          break;
        }
      }

      //-----| End Of File |-----
      // null line buffer returns when no data read
      if (count == 0) {
        return null;
      }

      strBuff = new String(cBuf, 0, count);
      cBuf = null;
    } catch (IOException ex) {
      ErrorState.reset();
      ErrorState.setError(ERROR_READ, ex.toString());
      return null;
    }
    return (strBuff);
  }
  /**
   * Reads all of the file. Returns null upon EOF or failure.
   */
  public String readAll() {
    StringBuffer strBuff = null;
    int ch;

    if (ErrorState.isError()) {
      return ErrorState.getErrorMessage();
    }
    ErrorState.reset();
    try {
      //-----| check stream |-----
      if ( (ch = stream.read()) == -1) {
        return null;
      }
      strBuff = new StringBuffer();
      ThaiCharset cs = new ThaiCharset();
      //-----| started read |-----
      while (true) {
        if (ch == '\n') {
          strBuff.append('\n');
        }
        else
          strBuff.append(cs.mapChar( (char) ch));

        // read next
        if ( (ch = stream.read()) == -1) {
          break;
        }
      }
    }
    catch (IOException ex) {
      ErrorState.reset();
      ErrorState.setError(ERROR_READ, ex.toString());
      return null;
    }
    return (strBuff.toString());
  }
}
