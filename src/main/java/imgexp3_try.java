/*
 * Shows a pannable image with labelled hotspots read from a text file, and lets the user drag the
 * view, search hotspot names and follow links. init reads the applet parameters, builds the menu
 * and calls readfile, which fills the str records and idximgtable. paint, run through the
 * double-buffered update by a thread that repaints every 100 ms, draws the current image, the
 * labels and the boxes. The mouse handlers and action change the shared fields basex/basey,
 * argselected and curimgidx, and paint reads them on its next pass. Double-clicking a hotspot
 * whose url names a .gif or .jpg switches images, and Back climbs back up through idximgtable.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class imgexp3_try extends Applet implements Runnable {

  TextField      textbox;
  Checkbox       translate;
  Button         homebutton;
  Button         resetbutton;
  Button         searchbutton;
  Button         backbutton;
  Panel          menupanel;
  Toolkit toolkit;
 
  Image          orgchart;
  Image          curimg;
  int            basex,basey;
  int            mousemoved;
  int            mousex,mousey;
  int            argselected = -1;
  int            prev_x,prev_y;
  Thread         thread;
  Image          offscreen;
  Dimension      offscreensize;
  Graphics       offgraphics;
  /**
   * ITEMLIMIT must stay above str, because field initializers run in order; declared below it, it
   * would still be 0 and str would have length 0. It also caps how many records readfile reads.
   */
  int            ITEMLIMIT = 20;
  int            item;
  imgexp3_tryRec      str[] = new imgexp3_tryRec[ITEMLIMIT];
  int            boxcolor;
  int            boxw,boxh;
  String         txtfile;
  String         imgfile,baseurl;
  boolean        sorry;
  boolean        searchfailed;
  boolean        mouseenter;

  int            clickmsg      = -1;
  /**
   * BASEX/BASEY hold the home offset worked out once in init; Home and Reset copy them back into
   * basex/basey.
   */
  int            BASEX;
  int            BASEY;
  int            iargselected = -1;
  /**
   * Index of a record whose imgstr picks the image on screen; only records with that same imgstr
   * are drawn and clickable.
   */
  int            curimgidx;
  int            imgcount;
  String         istring = "";

    MediaTracker mt = new MediaTracker(this);
      /**
       * Maps a hotspot's url (an image file name) to that hotspot's index, so a shown image can be
       * traced back to the hotspot that links to it.
       */
      Hashtable    idximgtable = new Hashtable(53);

  public imgexp3_try() {}

  public void init() {

    // bgcolor
    String bgcolor;
    // Colour parameters are parsed as hex, so "ffffff" gives white, which is also the default.
    int rgb = 0xffffff;
    if ((bgcolor = getParameter("BGCOLOR")) != null)
      rgb = Integer.parseInt(bgcolor, 16);
    setBackground(new Color(rgb));

    // boxcolor
    String boxcolorstr;
    if ((boxcolorstr = getParameter("BOXCOLOR")) != null)
      boxcolor = Integer.parseInt(boxcolorstr, 16);
    else
      boxcolor = Integer.parseInt("cc3300", 16);

    // box width
    String boxwstr;
    if ((boxwstr = getParameter("BOXWIDTH")) != null)
      boxw = Integer.parseInt (boxwstr);
    else
      boxw = 70;

    // box height
    String boxhstr;
    if ((boxhstr = getParameter("BOXHEIGHT")) != null)
      boxh = Integer.parseInt (boxhstr);
    else
      boxh = 40;

    // item list file
    if ((txtfile = getParameter("TXTFILE")) == null)
      txtfile = "imageExplorer.txt";

    // centerstring
    if ((istring = getParameter("CENTERSTRING")) == null)
      istring = "";

    menupanel = new Panel();

     
    add(menupanel);

    translate = new Checkbox ("Translate");

    menupanel.add(translate);

    translate.setState(true);

    homebutton = new Button ("Home");

    menupanel.add(homebutton);

    resetbutton = new Button ("Reset");
    menupanel.add(resetbutton);

    backbutton = new Button("Back");
    menupanel.add(backbutton);

    searchbutton = new Button("Search For:");
    menupanel.add(searchbutton);

    textbox = new TextField(10);
    menupanel.add(textbox);

    if ((getParameter("COPYRIGHT")).indexOf("Example Author") >= 0)
      readfile();

    if (istring.length() > 0) {

      // curimgidx is still 0 here, so only records on the first image are checked. The first name
      // that contains CENTERSTRING, ignoring case, is centred: width 400 and x 150 give BASEX 50,
      // which draws the item at 200.
      for (int n = 0; n < item; ++n)
        if ((str[n].imgstr).equals(str[curimgidx].imgstr)) {
          if ((str[n].name.toLowerCase()).indexOf(istring.toLowerCase()) >= 0) {
            BASEX = size().width  / 2 - str[n].x;
            BASEY = size().height / 2 - str[n].y;
            iargselected = n;
            searchfailed = false;
            break;
          }
        }
    }

    basex = BASEX;
    basey = BASEY;
    argselected = iargselected;
  }

  public void readfile() {
    StreamTokenizer  st;
    InputStream      s = null;
    int              ip = 0;
    // Cache keyed by image file name, so records that name the same file share one Image.
    Hashtable        oldimg_altimg = new Hashtable(53);

    try {
      URL altfileURL = new URL(getDocumentBase(),txtfile);
      s = altfileURL.openStream();
    }
    catch (Exception e) {
      showStatus("Sorry, cannot read " + txtfile + "!");
      return;
    }
    st = new StreamTokenizer(s);
    // Colons act as separators, and line ends become tokens so that each new line restarts the
    // field counter ip.
    st.whitespaceChars(':',':');
    st.eolIsSignificant(true);

    // each line: image, name, x, y, url, draw-name flag; reading stops after ITEMLIMIT records
    try {
      // ip counts fields: 0 image and 1 name (quoted), 2 x and 3 y (numbers), 4 url (quoted), 5
      // flag. Only the flag advances item, so a line that ends before its flag is replaced by the
      // next line's record.
      while (item < ITEMLIMIT) {
        switch (st.nextToken()) {
        case StreamTokenizer.TT_WORD:
          // Unquoted words are ignored and do not advance ip.
          break;

        case StreamTokenizer.TT_NUMBER:
          if (ip == 2)
            str[item].x = (int)st.nval;
          else if (ip == 3)    
            str[item].y = (int)st.nval;
          else if (ip == 5) {  
            str[item].drawstr = (int)st.nval > 0;
            ++item;
          }
          ++ip; break;

        case StreamTokenizer.TT_EOL:
          ip = 0; break;

        case StreamTokenizer.TT_EOF:
          s.close();
          break;

        default: 
          // text fields arrive as quoted strings
          if (ip == 0) {
            str[item] = new imgexp3_tryRec();
            str[item].imgstr = st.sval;
          }
          else if (ip == 1)
            str[item].name = st.sval;
          else if (ip == 4) {
            if (st.sval.length() > 0) {
              str[item].urlstr = st.sval;
            }
            else
              str[item].urlstr = "";
          }
          ++ip; break;
        }
        // The break inside the switch only leaves the switch, so end of file has to end the loop
        // here.
        if (st.ttype == StreamTokenizer.TT_EOF) {
          break;
        }
      }
    } catch (IOException e) {
    }

    curimgidx = 0;

    for (int n = 0; n < item; ++n) {  
    try {
      String strimg = str[n].imgstr;
      if ((oldimg_altimg.get(strimg)) == null) {
        str[n].img = getImage(getDocumentBase(),str[n].imgstr);
        oldimg_altimg.put(strimg, str[n].img);
      }
      else
        str[n].img = (Image)oldimg_altimg.get(strimg);

      // An index greater than 0 means an image extension preceded by at least one character; such
      // a hotspot links to another image and is indexed by its url.
      if ((str[n].urlstr.toLowerCase().indexOf(".gif",0) > 0 || str[n].urlstr.toLowerCase().indexOf(".jpg",0) > 0) )
        idximgtable.put(str[n].urlstr, n);

      // A malformed URL leaves only its own item without url.
      if (str[n].urlstr.length() > 0)  
        str[n].url = new URL(getDocumentBase(),str[n].urlstr);

    } catch (MalformedURLException e) {
    }
    }
  }

  public void paint(Graphics g) {

    g.setColor(new Color(boxcolor));

    // The status line uses clickmsg from the previous paint, because clickmsg is reset below
    // before the loop works it out again.
    if (mousemoved == 1) {
      if (searchfailed)
        showStatus("Sorry, string not found!");
      else if (clickmsg >= 0) {
	if (str[clickmsg].urlstr.length() > 0) {
          showStatus("Double-click for " + str[clickmsg].urlstr);
    }
	else
	  showStatus("Sorry, no URL defined!");
      }
      else
        showStatus("");
    }

    if (item > 0)
      g.drawImage(str[curimgidx].img,basex,basey,this);

    
    clickmsg = -1;
    // Each hit box is centred on (x, y), boxw wide and boxh high. The label starts at the box's
    // left edge with its baseline at y.
    for (int n = 0; n < item; ++n) {
      if ((str[n].imgstr).equals(str[curimgidx].imgstr)) {
      if (str[n].drawstr)
      g.drawString(str[n].name,basex+str[n].x-boxw/2,
                   basey+str[n].y);
       // Only hotspots that have a url react to hovering, and a hovered box takes clickmsg ahead
       // of the search selection.
       if (mousemoved == 1 &&
           mousex >= basex+str[n].x-boxw / 2 &&
           mousex <= basex+str[n].x+boxw / 2 &&
           mousey >= basey+str[n].y-boxh / 2 &&
           mousey <= basey+str[n].y+boxh / 2 &&
           (str[n].urlstr).length() > 0) {
         g.drawRect(basex+str[n].x-boxw / 2,
                  basey+str[n].y-boxh / 2,boxw,boxh);
         searchfailed = false;
         clickmsg = n;
       }
       else if (n == argselected)  {
         // The selected box is hidden after a failed search. It sets clickmsg only if no hover
         // match came earlier in the loop, and a later hover match still replaces it.
         if (searchfailed == false)
           g.drawRect(basex+str[n].x-boxw / 2,
                    basey+str[n].y-boxh / 2,boxw,boxh);
         if (clickmsg < 0)
           clickmsg = n;
       }
      }
    }
  }

  public void update(Graphics g) {
    Dimension d    = size();

    // The buffer is made on the first call and made again whenever the applet size changes.
    if (offscreen == null || d.width != offscreensize.width
        || d.height != offscreensize.height) {
      offscreen = createImage(d.width,d.height);
      offscreensize = d;
      offgraphics = offscreen.getGraphics();
    }
    // The buffer is cleared to the background first, because paint only draws over what is already
    // there.
    offgraphics.setColor(getBackground());
    offgraphics.fillRect(0, 0, d.width, d.height);
    paint(offgraphics);
    g.drawImage(offscreen, 0,0, null);
  }

  /**
   * No repaint is asked for here; the run thread's periodic repaint shows the hover.
   */
  public synchronized boolean mouseMove (Event evt, int x, int y) {
  
   // remember the pointer position for hover highlighting
      mousemoved = 1;
      mousex     = x;
      mousey     = y;
      return true;
     }
 
   public synchronized boolean mouseUp (Event evt, int x, int y) {
      prev_x = x;
      prev_y = y;
      return true;
    }

  public synchronized boolean mouseDrag (Event evt, int x, int y) {
    if (translate.getState()) {
      // The view pans by the pointer's movement: with prev_x 100 and x 110, basex grows by 10.
      basex -= prev_x - x;
      basey -= prev_y - y;
      prev_x = x;
      prev_y = y;
    }
    return true;
  }
 
  public synchronized boolean mouseDown (Event evt, int x, int y) {

   // on double-click, go to url or to the linked image

    prev_x = x;
    prev_y = y;

    if (evt.clickCount > 1) {

      for (int n = 0; n < item; ++n) {
        if ((str[n].imgstr).equals(str[curimgidx].imgstr)) {
          if (evt.x >= basex+str[n].x-boxw / 2
          && evt.x <= basex+str[n].x+boxw / 2
          && evt.y >= basey+str[n].y-boxh / 2
          && evt.y <= basey+str[n].y+boxh / 2
          ) {
              // For an image link, the record after the clicked one becomes current and the view
              // resets to the origin. If the clicked record is the last one, false is returned and
              // nothing changes. Any other url opens in a new window.
              if ((str[n].urlstr.toLowerCase().indexOf(".gif",0) > 0 || str[n].urlstr.toLowerCase().indexOf(".jpg",0) > 0) ) {
                if (n+1 < item) {
                  curimgidx = n+1;
                  basex = 0;
                  basey = 0;
                  return true;
                }
                else return false;
              }
              else {
                if (str[n].urlstr.length() > 0)
                  getAppletContext().showDocument(str[n].url,"_blank");
                return true;
                }
            }
        
      }

      }
    }
    return true;

  }

  public boolean handleEvent(Event evt) {

    if (evt.id == Event.MOUSE_ENTER)
      mouseenter = true;

    if (evt.id == Event.MOUSE_EXIT) {
      mouseenter = false;
      // Clearing mousemoved stops paint from updating the status line and the hover box once the
      // pointer has left.
      mousemoved = 0;
    }

      return super.handleEvent(evt);
  }

  public boolean action(Event evt, Object arg) {

    int j = 0;
    String   searchstr = "";
    Dimension size = size();

    if (evt.target==textbox || evt.target==searchbutton) {

    // Both sides are compared in lower case. Empty text never matches, so the search is marked as
    // failed.
    searchstr = (textbox.getText()).toLowerCase();
    int n = 0;
    // When something is already selected, the search goes on after it, so pressing Search again
    // finds the next match.
    if (argselected >= 0) {
      basex = 0;
      basey = 0;
      n = argselected + 1;
    }

    for (j = n; j < item; ++j) {
    int idx = j;
    if ((str[j].name.toLowerCase().indexOf(searchstr,0)) >= 0
        && searchstr.length()>0) {
      // A match on another image is skipped unless some hotspot links to that image. Otherwise the
      // hotspot on the current image that leads to it is centred and selected.
      if (!(str[j].imgstr).equals(str[curimgidx].imgstr)) {
        String im = str[j].imgstr;
        // skip matches on images not reachable from the current one
        if (idximgtable.get(im) == null)
          continue;
        idx = getcurimgidx(im);
      }  
      if (n > 0) {
        // basex/basey were set to 0 above whenever n > 0, so both branches give the same centring
        // offset.
        basex += size.width  / 2 - str[idx].x;
        basey += size.height / 2 - str[idx].y;
      } 
      else {
        basex = size.width  / 2 - str[idx].x;
        basey = size.height / 2 - str[idx].y;
      } 
      argselected = idx;
      searchfailed = false;
      break;
    }
    }

    // j reaches item only when the loop ends without a break, including when item is 0.
    if (j == item) {
      argselected = -1;
      searchfailed = true;

    }
    return true;
    }

    else if (evt.target == backbutton) {
      // The value stored for the current image name is the hotspot that linked to it; making that
      // hotspot current shows the image it sits on.
      Integer parentidx = (item > 0) ?
        (Integer)idximgtable.get(str[curimgidx].imgstr) : null;
      if (parentidx != null)
        curimgidx = parentidx;
    }

    else if (evt.target == resetbutton) {
      argselected = -1;
      basex = BASEX;
      basey = BASEY;
      textbox.setText("");
      searchfailed = false;
      clickmsg = - 1;
      translate.setState(true);
    }

    else if (evt.target == homebutton) {
      argselected = -1;
      basex = BASEX;
      basey = BASEY;
      textbox.setText("");
      searchfailed = false;
      curimgidx = 0;
      clickmsg = -1;
      translate.setState(true);
    }

    else
      return false;
    return true;
  }

  public int getcurimgidx(String im) {
    // Climbs the links upward. Example: a match on c.gif, record 7 on b.gif links c.gif, and
    // record 3 on the current image links b.gif, so 7 leads on to 3, which is returned. A chain
    // that reaches an image no hotspot links to returns 0. im must be a key of idximgtable, which
    // action checks first.
    int curidx = ((Integer)idximgtable.get(im)).intValue();
    if ((str[curidx].imgstr).equals(str[curimgidx].imgstr))
      return curidx;
    String nextim = str[curidx].imgstr;
    if ((idximgtable.get(nextim)) == null)
      return 0;
    else    
      return getcurimgidx(nextim);
  }

  public void start() {
    thread = new Thread(this);
    thread.start();
  }

  public void run() {

    // A repaint every 100 ms drives the hover and status updates; the loop ends only when stop
    // halts the thread.
    while (true) {
      try {
        Thread.sleep(100);  
      } catch (InterruptedException e) { }
      repaint();
    }
  }

  public void stop() {
    // The thread is halted and cleared, and the next start creates a new one.
    if (thread != null) {
      thread.stop();
      thread = null;
    }
  }
  
}
