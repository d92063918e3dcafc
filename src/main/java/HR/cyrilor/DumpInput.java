package HR.cyrilor;

import HR.norrilor.HRManager;
import HR.norrilor.HRState;
import HR.welnezo.ObjectArray;
import HR.welnezo.StringArray;
import HR.beldelix.Debug;
import HR.beldelix.DetectClasses;
import HR.beldelix.Sorting;
import HR.beldelix.Util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract base class for input of any POTENTAIL HEAP DUMP FORMAT.
 * 
 * Some classes extending DumpInput will in fact subclass TextHDParser.
 * 
 * To create a new "Dump Input", implement the class extending DumpInput
 * in this package. If the format can be read directly from a stream,
 * canOpenFromStream should be overridden to return true.
 */
public abstract class DumpInput {
  private static final String copyright = "Copyright (c) Example Vendor 2003. All rights reserved.";
  
  String file;
  InputStream is;
  
  private static ObjectArray inputsClasses = null;
  static {
    Class input = DumpInput.class;
    try {
      inputsClasses = DetectClasses.getImplementations (input, input.getPackage(), HRManager.verbose());      
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  /**
  * When asking for all permutations of possible file extensions, return
  * in order of priority. The first is the most desirable.
  */
  public  abstract StringArray getSupportedExtensions ();

  public  abstract HRState getState() throws IOException, InvalidFormatException;

  
  public int getPriority () {
    return 0;
    }
     
  public String getFileType() {
    return getClass().getName();
  }

  /** 
   * Following this call, getState () should be called to do the actual loading.
   */    
  public void open (String file) throws IOException, InvalidFormatException {
    this.file = file;
  }
  
  /**
   * If this type of dump input can open from a stream
   */  
  
  public boolean canOpenFromStream () {
      return false;
    }
  
  /** 
   * open() from a stream.
   * Following this call, getState () should be called to do the actual loading.
   */    
  public void open (InputStream is) throws IOException, InvalidFormatException {
    if (!canOpenFromStream()) {
      throw new InvalidFormatException (this + " can't open from stream");
      } 
      
    this.is = is;
  }

  InputStream getInputStream () throws IOException {
    if (file != null) {      
      return new FileInputStream(file);
    }
    else
      return is; 
    }
  
  /**
   * Return the set of files this dump input will support
   * based on supported extension and file existance.
   */  
  private StringArray getRelevantExistantFiles (String basisFile) {

    StringArray s = new StringArray(true);    
    StringArray exts = getSupportedExtensions();

    // First, check the files for this dump input

    for (int i=0;i<exts.getUsed();i++) {
      String built = basisFile + exts.get(i);
      if (Util.fileExists(built)) {
        s.push(built);
      } 
    }  

    // Second, check the file exactly for this dump input.

    if (Util.fileExists(basisFile)) {
      s.push(basisFile);
    } 
    return s;    
  }
  
  public StringArray getSupportedFiles (String basisFile) {

    // Get back all the files that are relevant to this dump input
    
    StringArray s = new StringArray(true);    
    StringArray exists = getRelevantExistantFiles(basisFile);
   
    if (Debug.isVerbose()) Debug.out(this + "\texists : " + exists.toStringContents(","));

    // now for each file, check its extension
      
    for (int i=0;i<exists.getUsed();i++) {
      String file = exists.get(i);
      if (extensionSupported(file)){
        s.push(file);
        }
      }

    if (Debug.isVerbose()) Debug.out(this + "\tsupported : " + s.toStringContents(","));

    return s;
  }
  

    
  public String getDesirableSupportedFile (String basisFile) {

    StringArray s = getSupportedFiles (basisFile);
    
    if (s.getUsed() == 0) {
      return null;
      }
    else {
      return s.get (0);
    }

  }

  private String getBasisFromFilename (String filename) {
    String ext = extensionMatch (filename);
    if (ext != null) {
      return filename.substring (0, filename.length() - ext.length());
    } 
    else  {
      return filename;
    }
  }
  

  public boolean extensionSupported (String file) {
    if (extensionMatch (file) != null) {
      return true;
    }
    else {
      return false;
    }
      
  }
  
  private String extensionMatch (String file) {
    StringArray exts = getSupportedExtensions();    
    for (int i=0;i<exts.getUsed();i++) {
      if (file.endsWith(exts.get(i))) {
        return exts.get(i); 
      }      
    }  
    
    return null;
  }
  
  /**
   * Return a new instance of the most preferred input that can open from a
   * stream and supports the given extension, or null if none does.
   */  
  public static DumpInput getStreamDumpInput (String extension) throws IllegalAccessException, InstantiationException {

    // This is ugly and wasteful, one day redo getInputsBy...() by ext, basis
    
    ObjectArray inputs = getPrioritisedInputs(); 
    for (int i=0;i<inputs.getUsed();i++) {
      DumpInput inp = (DumpInput)inputs.get(i); 

      if (inp.canOpenFromStream() && inp.extensionSupported(extension)){
        return inp;
      }
    }

    return null;
  }  

  /**
   * Find the implementations of DumpInput and return a set of
   * instantiated classes, sorted by descending priority.
   */
  private static ObjectArray getPrioritisedInputs() throws IllegalAccessException, InstantiationException {
    
    ObjectArray inputs = new ObjectArray (inputsClasses.getUsed());
    for (int i=0;i<inputsClasses.getUsed();i++) {
      Class c = (Class)inputsClasses.get(i);

      DumpInput inp = (DumpInput)c.newInstance(); 
      inputs.push(inp);
    }
    
    inputs.sort (new Sorting.Comparitor() {
      public boolean less(int i1, int i2) {
        if (((DumpInput)inputs.get(i1)).getPriority() > ((DumpInput)inputs.get(i2)).getPriority()) {
          return true;
        } 
        return false;
      }
    });
    return inputs;
  }
  
  /**
   * Input of the name can be used to create a set of all valid NON-STATE DUMPS.
   */  
  public static String getBaseFilename (String filename) throws Exception {
    
    ObjectArray all = getPrioritisedInputs();
    Debug.out ("Basename for : " + filename);
    for (int i=0;i<all.getUsed();i++) {
      DumpInput inp = (DumpInput)all.get(i);
      String base = inp.getBasisFromFilename(filename);
      Debug.out ("inp, base : "+inp+","+base);
      if (!filename.equals(base)) {
        return base;
      }
    }
    
    return filename;
  }

 
  /**
   * Input of the basename should be used to create a set of all valid NON-STATE DUMPS.
   */  
  public static ObjectArray getInputsForBasename (String baseName) throws Exception {    
    ObjectArray all = getPrioritisedInputs();
    ObjectArray valid = new ObjectArray (true);
    Debug.out ("Base filename : " + baseName);
    for (int i=0;i<all.getUsed();i++) {
      DumpInput inp = (DumpInput)all.get(i);
      Debug.out ("inp        : " + inp);
      String actualName = inp.getDesirableSupportedFile(baseName);
      Debug.out ("actualName : " + actualName);
      if (actualName != null) {
        valid.push (inp);
      }
    }

    return valid;
  }  
   
  public static StringArray showFormats (int separation, int totalWidth) {
    StringArray left = new StringArray (true);
    StringArray right = new StringArray (true);
    try {
      ObjectArray all = DumpInput.getPrioritisedInputs();
      
      for (int i=0;i<all.getUsed();i++) {
        DumpInput inp = (DumpInput) all.get (i);
        
        left.push (inp.getSupportedExtensions().toStringContents(", ", ", ", "'"));
        right.push (inp.getFileType() + (inp.canOpenFromStream()? " (*)" : ""));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return left.addToRightSideWrap (right, separation, totalWidth);
  }
   
}
