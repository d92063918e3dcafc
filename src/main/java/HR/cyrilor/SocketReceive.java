/*
 * Receives one heap dump over TCP. It listens on a port for a single connection and decodes the
 * first line to choose a stream-capable dump input. That input then reads the rest of the socket
 * stream into a heap state, which is labelled with the sender's host name and a file name taken
 * from the dump's first comment.
 */
package HR.cyrilor;

import HR.norrilor.HRManager;
import HR.norrilor.HRParams;
import HR.norrilor.HRState;
import HR.welnezo.StringArray;
import HR.beldelix.Debug;
import HR.beldelix.Util;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import sun.io.ByteToCharConverter;

public class SocketReceive  {

  private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";


  private static final String FORMAT_HDR = "// FORMAT=";
  
  /**
   * @param port Listen on this TCP port
   * 
   * @throws Exception
   * 
   * Look for an incoming dump on port
   * 
   */
  public static HRState receive (int port) throws Exception {
    ServerSocket server;
    
    server = new ServerSocket (port);
    Util.err("Listening on port " + port + " ...");
    Socket soc;
    try {
      // The listening socket is closed after one accept, or if accept fails, so only one
      // connection is served.
      soc = server.accept();
    } finally {
      server.close();
    }

    String remoteAddr =  soc.getInetAddress().getHostName();  
    
    Util.err(	"Connection received from '" + remoteAddr + "'." );
    
    if (Debug.isOn()) {
      Debug.out (remoteAddr + " " + server.getLocalPort() + " ");
      Debug.out (soc.getPort() + " " + soc.getInetAddress() + " " + soc.getLocalAddress()); 
    }
    
    InputStream is;
    char[] bufc;
    byte[] buf;
    
    is = soc.getInputStream();
    ByteToCharConverter b2c;
    
    // An empty or unset encoding falls back to the platform default converter.
    String encoding = HRManager.getSettings().getString(HRParams.ENCODING);
    if (encoding == null || encoding.equals("")) {
      b2c = ByteToCharConverter.getDefault();
    }
    else {
      b2c = ByteToCharConverter.getConverter(encoding);
      }

    Debug.out (b2c + " max: " + b2c.getMaxCharsPerByte());

    int BUF_LEN = 2000;
    buf = new byte[BUF_LEN];
    bufc= new char[BUF_LEN];
    boolean success = false;
    int cs = -1;
    int i;
    // Reads one byte at a time, up to 2000 bytes, so nothing past the first line is taken from the
    // stream before the chosen input reads it. cs indexes the last decoded char and starts at -1,
    // so each convert writes into slot cs + 1; a byte that completes no char adds 0.
    for (i=0;i<buf.length;i++) {
      int r = 1; //entrys correspond to underlying bytes, go through byte by byte
      int bytes = is.read(buf, i*r, r);
      if (bytes == -1){ break; }
      if (Debug.isVerbose()) Debug.out(i + "\t:" + buf[i] +  "\t'" + (char)buf[i]+"'");
      int ret = b2c.convert(buf,r*i,r*(i+1), bufc,cs+1,cs+2);
      cs = cs + ret;
      if (Debug.isVerbose()) Debug.out (i + "\tb:" + buf[i*r] + "\tc:" +  (ret>0?(""+bufc[cs]):"-") + "\t:"+ret);
      if (ret > 0 && ( bufc[cs] == '\n'))
        {success = true; break;}
    }
	
    String first = new String(bufc,0,i);
    // Reaching stream end, or 2000 bytes without a decoded newline, closes the socket and fails.
    if (!success) {
      soc.close();
      throw new Exception ("End of stream, have read '"  +  first + "'");
      }

    DumpInput inp = null;

    String format = null;
    
    // For example "// FORMAT=.sgz" gives ".sgz", which selects the highest-priority input that
    // reads streams and accepts that extension.
    if (first.startsWith(FORMAT_HDR)){
      format = first.substring(FORMAT_HDR .length()).trim();        
      inp = DumpInput.getStreamDumpInput (format);
      }
    else {
      // No format header; the text input is used below.
      Util.err ("First line received '" + first.trim() + "'.");
    }

    {
      // With no header or no match, the text input is tried; if nothing accepts ".txt", the
      // connection is dropped and null is returned.
      if (inp == null) {
        inp = DumpInput.getStreamDumpInput (".txt");
      }

      if (inp == null) {
        soc.close();
        return null;
      }

      Util.err("Stream input is of type '" + inp.getFileType() + (format == null ? "" : "' (" + format + ")")  + "."); 
      HRState s;
      try {
        inp.open (soc.getInputStream());
        s = inp.getState();
      } finally {
        // The socket is closed whether loading succeeds or throws.
        soc.close();
      }

      //Get the filename off the title, for what its worth.
      String name =  null;
      StringArray dumpComments = s.getComments();
      String title = dumpComments.getUsed() > 0 ? dumpComments.get (0) : "";
      // take the text between the last '/' and the last quote
      int start = title.lastIndexOf('/') + 1;
      // A title ending in "/tmp/heap.txt'" yields "heap.txt"; with no '/' or no quote, name stays
      // null and the label reads host:null.
      int end =  title.lastIndexOf('\'');
      if (start > 0 && end > -1) {
        name = title.substring(start, end);
      }
      
      s.setFilename (remoteAddr + ":" + name);
      
      return s;
    }
  }   
}
