package HR.cyrilor;

/**
 * OH is for ObjectHandler.
 * 
 * This is designed to be a manual callback, getting information from an input but 
 * consolidating it across formats.
 */
public interface ObjectHandler {
  
  public String getName();
  
  public    void begin();
  public    void end();
  
  
  public    void    handleComment (String comment);

  public    void    handle (long address, long size, String name, String comment);
 
  public    void    handleChild (long parentAddress, long childAddress);      

}
