package app.project;

/**
 * Extends {@link Property} and has information about media.
 * 
 */
public class DropZoneProperty extends Property {
    
  /**
   * The parser never sets sequence or mediaName; they keep their defaults unless a caller sets
   * them.
   */
  private int sequence;
  private String mediaType;
  private String mediaName;
  /**
   * Both come from splitting the lowercased value at its last dot: "a.b.png" gives "a.b" and
   * "png".
   */
  private String baseName;
  private String extension;
  /**
   * Size, width, height and length stay 0 when data.xml omits the attribute.
   */
  private int size;
  private int width;
  private int height;
  private int length;

  public int getSequence() {
    return sequence;
  }

  public int getSize() {
    return size;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }
  
  public void setMediaName(String name) {
    this.mediaName = name;
  }

  public void setBaseName(String baseName) {
    this.baseName = baseName;
  }
  
  public void setLength(int length) {
    this.length = length;
  }
  
  public void setMediaType(String mediaType) {
    this.mediaType = mediaType;
  }
  
  public void setHeight(int height) {
    this.height = height;
  }
  
  public void setWidth(int width) {
    this.width = width;
  }
  
  public void setSequence(int sequence) {
    this.sequence = sequence;
  }
  
  public void setSize(int size) {
    this.size = size;
  }
  
  /**
   * The cast holds because Property.clone instantiates the runtime class.
   */
  public Property clone() {
    DropZoneProperty clone = (DropZoneProperty)super.clone();
    clone.setSequence(getSequence());
    clone.setMediaType(getMediaType());
    clone.setMediaName(getMediaName());
    clone.setBaseName(getBaseName());
    clone.setExtension(getExtension());
    clone.setSize(getSize());
    clone.setLength(getLength());
    clone.setWidth(getWidth());
    clone.setHeight(getHeight());
    return clone;
  }


  /**
   * The extension without dot.
   */
  public String getExtension() {
    return extension;
  }

  /**
   * The name of the media file.
   */
  public String getMediaName() {
    return mediaName;
  }
  
  /**
   * The base name of the media file.
   */
  public String getBaseName() {
    return baseName;
  }
  
  /**
   * The length (0 = unknown).
   */
  public int getLength() {
    return length;
  }
  
  /**
   * The media type.
   */
  public String getMediaType() {
    return mediaType;
  }
  
  /**
   * Returns the height.
   * Unknown values will be 0.
   */
  public int getHeight() {
    return height;
  }
  
  /**
   * The width.
   * Unknown values will be 0.
   */
  public int getWidth() {
    return width;
  }
  
}
