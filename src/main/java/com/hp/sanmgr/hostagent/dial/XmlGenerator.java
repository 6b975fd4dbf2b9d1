package com.hp.sanmgr.hostagent.dial;

import java.nio.charset.StandardCharsets;

/**
 * Builds indented XML text in memory. Each addOpenTag needs an addCloseTag after its attributes,
 * and an addEndTag when the element ends.
 */
public class XmlGenerator {

  private StringBuffer xml; // XML StringBuffer

  /**
   * Constructor
   */
  public XmlGenerator(String startTag) {
    // This is only the starting capacity. The StringBuffer grows as needed.
    xml = new StringBuffer(6000);
    rootTag = startTag;
    // The root tag is closed at once, which leaves indentPosition at 1 so children indent one
    // level. finish writes the root end tag.
    addOpenTag(rootTag);
    addCloseTag();    
  }

  /**
   * <b>addOpenTag</b> adds open xml tag to the XML string
   * @param tagName - Name of the xml tag
   */
  public void addOpenTag(String tagName) {
    newLine();
    // No '>' is added here. addLine calls that follow become attributes of this tag until
    // addCloseTag.
    xml.append("<" + tagName);
    indentPosition++;
  }

  /**
   * <b>addCloseTag</b> just adds the '>' to the end of open tag
   */
  public void addCloseTag() {
    xml.append(">");
  }

  /**
   * <b>addEndTag</b> adds the end tag for the open tag
   * @param tagName - End Tag name
   */
  public void addEndTag(String tagName) {
    // Clamped at 0 so that extra end tags never make the indentation negative.
    indentPosition--;
    if (indentPosition < 0)
      indentPosition = 0;
    newLine();
    xml.append("</" + tagName + ">");
  }

  /**
   * <b>addLine</b> adds attribute & value between open and close tags
   * @param attribute
   * @param value
   */
  public void addLine(String attribute, String value) {
    if (value == null)
      value = "";
    newLine();
    // The value is trimmed, and its '&', '<' and '"' are written as entities.
    xml.append(attribute + "=" + "\"" + value.trim().replace("&", "&amp;").replace("<", "&lt;")
               .replace("\"", "&quot;") + "\"");
  }

  /**
   * <b>addLine</b> adds the integer value after converting as a String
   * @param attribute
   * @param value
   */
  public void addLine(String attribute, int value) {
    addLine(attribute, Integer.toString(value));
  }


  /**
   * <b>addLine</b> adds the long value after converting as a String
   * @param attribute
   * @param value
   */
  public void addLine(String attribute, long value) {
    addLine(attribute, Long.toString(value));
  }

  /**
   * <b>addLine</b> adds everything passed as one whole String 
   * @param line - XML String
   */
  public void addLine(String line) {
    // Blank or all-whitespace lines are dropped. A null line throws NullPointerException.
    if (!line.trim().equals("")) {
      newLine();
      xml.append(line);
    }
  }

  /**
   * <b>finish</b> completes XML and passes to requestor as byte array
   * @return byte array of the XML String, in UTF-8
   */
  public byte[] finish() {
    // Every call appends another root end tag, so call this only once.
    addEndTag(rootTag);
    return xml.toString().getBytes(StandardCharsets.UTF_8);
  }

  /*
   * toString - just converting the XML String
   * @return String
   */
  public String toString() {
    return xml.toString();
  }

  /* variables and private functions */
  private int indentPosition = 0; // Position of part of the XML
  private String rootTag = ""; // Name of the root tag

  /**
   * <b>newLine</b> create a new line for the given xml tag
   */
  private void newLine() {
    xml.append('\n');
    for (int i=0; i < indentPosition; i++)
      xml.append("    "); // indent 4 spaces
  }

}
