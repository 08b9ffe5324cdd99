/*
 * Holds one hotspot record from readfile: image file, label, position, link text, resolved URL and
 * the shared Image.
 */
import java.awt.Image;
import java.net.URL;

class imgexp3_tryRec {
  public int x        = 0;
  public int y        = 0;
  public String name    = "";
  public String urlstr;
  public String imgstr;
  public boolean drawstr= false;
  public Image img    = null;
  public URL url;
  public imgexp3_tryRec() {
    urlstr = "";
    imgstr = "";
    url    = null;
  }
}
