/*
 * Fetches a document over HTTP and splits it into text and an optional image with its metadata.
 * connectGet or postTo opens the connection and an input stream, and records failures through
 * ErrorState. loadUrl calls connectGet, reads the whole reply and calls close. It then decodes the
 * reply as one UTF-8 text when it starts with '<', or pulls tagged text, image data and image
 * metadata out of it. Results stay in fields read by the getters, so each loadUrl call replaces
 * the previous text and image state, and clearImage releases the image bytes afterwards.
 */
package braretia.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import braretia.support.text.ByteDecoder;
import braretia.lib.codec.ImageDecoder;
import braretia.protocol.MessageTags;

/** * Utility class for loading content from an URL. Performs error checking. */
public class ContentLoader {

    // Constants
    public static final int CODE_NONE = -1;
    public static final int CODE_ERROR = -1;
    public static final int CODE_EXCEPTION = -99;
    public static final int STATE_NONE = -1;
    public static final int STATE_READY = 0;
    public static final int STATE_IDLE = 0;
    public static final int STATE_BUSY = 1;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private ByteArrayOutputStream buffer = null;
    private HttpConnection connection = null;
    private String postData;
    /**
     * Counts only the bytes read after the 10-byte header; 0 marks an empty or failed load.
     */
    private int dataLength = 0;
    /**
     * Holds the first 10 bytes of each reply; a shorter stream fills the remaining slots with
     * (byte) -1, because read returns -1 at end of stream.
     */
    private byte[] header = new byte[10];
    private byte[] body = null;
    private boolean isXml = true;
    // Image
    private boolean imageReady;
    /**
     * Set once text was obtained; a later image failure in the same load does not reset it.
     */
    private boolean loaded;
    private String text;
    private String label = null;
    private String rawText;
    private byte[] imageBytes = null;
    private String imageId;
    private String imageEp;
    /**
     * Kept from the last successful image load; failed loads leave the old value.
     */
    private int imageLength;

    public ContentLoader() {
        imageReady = false;
        loaded = false;
    }

    /** * Opens an InputStream from an URL whose document is returned by * a HTTP GET request. */
    public void connectGet(String str) {
        ErrorState.reset();
        try {
            connection = (HttpConnection) Connector.open(str);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Expires",
                                          "Mon, 26 Jul 1997 05:00:00 GMT");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type", "text/plain");
            // On a non-200 status the connection stays open and no stream is made, so callers must
            // check ErrorState.isError and call close, as loadUrl does.
            if (200 == connection.getResponseCode()) {
                inputStream = connection.openInputStream();
                buffer = new ByteArrayOutputStream();
            } else {
                ErrorState.setError(CODE_ERROR, connection.getResponseMessage());
            }
        } catch (ConnectionNotFoundException e) {
            // Set to null so close skips a connection that failed to open.
            connection = null;
            ErrorState.setError(CODE_ERROR, e.getMessage());
        } catch (Exception e) {
            connection = null;
            ErrorState.setError(CODE_EXCEPTION, e.getMessage());
        }
    }

    /** * Opens an HTTP connection to an URL with the parameter that * was inserted by the addPostParam method. */
    public void postTo(String str) {
        ErrorState.reset();
        try {
            connection = (HttpConnection) Connector.open(str,
                                                                 Connector.
                                                                 READ_WRITE);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Expires",
                                          "Mon, 26 Jul 1997 05:00:00 GMT");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type", "text/plain");
            connection.setRequestProperty("Connection", "close");
            // The parameters must be written before getResponseCode, which moves the connection
            // out of its setup state; postData.getBytes uses the platform default encoding.
            outputStream = connection.openOutputStream();
            if (postData != null) {
                outputStream.write(postData.getBytes());
            }
            outputStream.flush();
            outputStream.close();
            // Set to null so close does not close this stream a second time.
            outputStream = null;
            // On 200 only inputStream is opened; postTo does not read it, and close releases it.
            if (200 == connection.getResponseCode()) {
                inputStream = connection.openInputStream();
            } else {
                ErrorState.setError(CODE_ERROR, connection.getResponseMessage());
            }
        } catch (ConnectionNotFoundException e) {
            connection = null;
            ErrorState.setError(CODE_ERROR, e.getMessage());
        } catch (Exception e) {
            connection = null;
            ErrorState.setError(CODE_EXCEPTION, e.getMessage());
        }
    }

    /** * Closes all network loader resources */
    public void close() {
        // Releases the connection, then the input, output and buffer in that order; the first
        // exception silently skips the rest. Fields are not nulled here, so a later close repeats
        // the calls on the same objects.
        try {
            if (connection != null) {
                connection.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (buffer != null) {
                buffer.close();
            }
        } catch (Exception ex) {
        }
    }

    public void addPostParam(String str) {
        // Joins parameters with '&': adding "a=1" then "b=2" gives "a=1&b=2". Nothing in this
        // class clears postData, so every later postTo sends all parameters added so far.
        if (postData == null) {
            postData = str;
        } else {
            postData = postData + "&" + str;
        }
    }

    /** * Attempts to load document specified by the given URL. * * @param str text string representing the URL */
    public void loadUrl(String str) throws Exception {
        ErrorState.reset();
        imageReady = false;
        loaded = false;
        connectGet(str);
        // Stops before reading when opening or the status failed; close also releases a connection
        // left open after a non-200 reply.
        if (ErrorState.isError()) {
            close();
            return;
        }
        dataLength = 0;
        int nextByte;
        try {
            buffer = new ByteArrayOutputStream();
            // An XML load drops header, so each load starts with a new one.
            header = new byte[10];
            // The first 10 bytes go to header, not buffer, so dataLength excludes them.
            for (int i = 0; i < header.length; i++) {
                header[i] = (byte) inputStream.read();
            }

            while ((nextByte = inputStream.read()) != -1) {
                buffer.write(nextByte);
                dataLength++;
            }
        } catch (Exception e) {
            ErrorState.setError(CODE_ERROR, e.getMessage());
            buffer = null;
            imageBytes = null;
            close();
            return;
        }

        // A first byte of -1 means the stream ended at once (or began with a 0xFF byte), and a
        // dataLength of 0 means the reply had at most 10 bytes; either way no text or image is
        // loaded.
        if (((header[0] == -1) || (dataLength == 0))) {
            ErrorState.setError(CODE_ERROR, "\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 [no data, -1 ]");
            buffer = null;
            imageBytes = null;
            close();
            return;
        }
        // A reply starting with '<' is taken whole as text; any other first byte selects the
        // tagged format below, whose first 10 bytes stay only in header.
        if ((char) header[0] == '<') {
            isXml = true;
        } else {
            isXml = false;
        }

        body = null;
        body = buffer.toByteArray();
        buffer = null;
        // The stream is closed as soon as the bytes are copied, before any decoding.
        close();
        System.gc();
        String imageSize = null;
        byte[] data;
        if (isXml) {
            text = null;
            // Header and body are joined again so the XML text keeps its first 10 bytes.
            data = new byte[header.length + body.length];

            System.arraycopy(header, 0, data, 0, header.length);
            System.arraycopy(body, 0, data, header.length, body.length);
            try {
                text = (new String(data, "UTF-8"));
            } catch (UnsupportedEncodingException ue) {
                // If the runtime lacks UTF-8, ByteDecoder decodes the same byte range instead.
                text = ByteDecoder.decode(data, 0, data.length);
            }
            loaded = true;
            data = null;
            header = null;
            body = null;
            System.gc();
            return;
        }
        rawText = null;
        if (body == null) {
            body = "nullnullnullnullnullnull".getBytes();
        }
        try {
            // In the tagged format only the body is decoded, so the 10 header bytes are not
            // searched for tags.
            rawText = new String(body, "UTF-8");
        } catch (UnsupportedEncodingException ue) {
            rawText = ByteDecoder.decode(body, 0, body.length);
        }
        // release raw mem
        body = null;
        text = null;
        // loaded becomes true only when extractBetween returns a non-null value for the TXT tags.
        text = MessageTags.extractBetween(rawText, "<TXT>", "</TXT>");
        if (text != null) {
            loaded = true;
        }

        imageBytes = null;
        // A result of -1 means no image section, which leaves imageBytes null and records no
        // error.
        int start = MessageTags.lengthBetween(rawText, MessageTags.IMG_TAG, MessageTags.IMG_END_TAG);
        if (start != -1) {
            imageBytes = ImageDecoder.decode(MessageTags.extractBetween(
                rawText, MessageTags.IMG_TAG, MessageTags.IMG_END_TAG));
            imageSize = MessageTags.extractBetween(rawText, "<IMS>", "</IMS>");
            imageEp = MessageTags.extractBetween(rawText, "<IEP>", "</IEP>");
            imageId = MessageTags.extractBetween(rawText, "<IID>", "</IID>");
            // All three metadata tags are required, and the decoded byte count must equal the IMS
            // value; for example, IMS "1200" accepts exactly 1200 decoded bytes. A non-numeric IMS
            // makes parseInt throw NumberFormatException out of loadUrl.
            if (imageEp != null && imageId != null && imageSize != null) {
                if (imageBytes.length == Integer.parseInt(imageSize)) {
                    imageLength = imageBytes.length;
                    imageReady = true;
                    rawText = null;
                    Runtime.getRuntime().gc();
                } else {
                    imageBytes = null;
                    rawText = null;
                    ErrorState.setError(CODE_ERROR,
                                        "\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 [size does not match , -3 ]");
                    Runtime.getRuntime().gc();
                    return;
                }
            } else {
                // A missing metadata tag discards the image, but text extracted above stays
                // loaded.
                imageBytes = null;
                rawText = null;
                ErrorState.setError(CODE_ERROR,
                                    "\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 [ tag param missing , -5 ]");
                System.gc();
                return;
            }
        }
    }

    /** * Obtain text. */
    public String getText() {
        return text;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** * Returns the value of the data length header (or 0 if no header existed with valid value). */
    public String getHeaderString() {
        // new String(header) uses the default encoding and trim strips surrounding whitespace;
        // when dataLength is 0 the header bytes are ignored and "0" is returned.
        if (dataLength > 0) {
            return new String(header).trim();
        } else {
            return "0";
        }
    }

    /** * Returns the data length. */
    public int getDataLength() {
        return dataLength;
    }

    public boolean hasImage() {
        return imageReady;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void clearImage() {
        // Clears only the bytes and the flag; imageId, imageEp and imageLength keep their last
        // values.
        imageBytes = null;
        imageReady = false;
        System.gc();
    }

    public String getImageId() {
        return imageId;
    }

    public String getImageEp() {
        return imageEp;
    }

    public int getImageLength() {
        return imageLength;
    }

    // Reads the width from the image header bytes; 999 when the data is too short.
    public int getImageWidth() {
        int W = 999;
        if (imageBytes.length > 24) {
            int index = 18;
            // Takes the low 4 bits of byte 18 as bits 8-11 and both nibbles of byte 19 as bits
            // 0-7, masking each to avoid sign extension. Bytes 0x01 and 0x40 give 256 + 64 = 320,
            // and 0x01 with 0xF0 gives 256 + 240 = 496. imageBytes must be non-null.
            W = ((imageBytes[index] & 0x0f) << 8) +
                ((imageBytes[index + 1] >> 4 & 0x0f) << 4) +
                (imageBytes[index + 1] & 0x0f);
        }
        return W;
    }

    // Reads the height from the image header bytes; 999 when the data is too short.
    public int getImageHeight() {
        int H = 999;
        if (imageBytes.length > 24) {
            int index = 22;
            // Same 12-bit rule at bytes 22 and 23: for example, 0x00 and 0xF0 give 0 + 240 = 240.
            H = ((imageBytes[index] & 0x0f) << 8) +
                ((imageBytes[index + 1] >> 4 & 0x0f) << 4) +
                (imageBytes[index + 1] & 0x0f);
        }
        return H;
    }

}
