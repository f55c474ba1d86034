/*
 * Owns one XML output file at a time. openFile builds the name and creates the file, its stream
 * and an XML context; writeRecord serializes records into that stream; close closes it.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class XmlFileWriter
{
  private String directory = "";
  private String fileName = "";
  private File file = null;
  private FileOutputStream output = null;
  private XmlContext context = null;
  private String separator = "";

  public XmlFileWriter(String directory)
  {
    this.directory = directory;
    this.separator = System.getProperty("file.separator");
  }

  protected void openFile(String suffix)
    throws IOException
  {
    // The directory is made to end with the platform separator, and the field keeps the change, so
    // "out" becomes "out/" on Unix.
    if(!directory.endsWith(separator)) {
      directory = directory + separator;
    }
    fileName = directory + suffix + "_" + DateUtils.now().format("yyyyMMddHHmmss") + ".xml";
    file = new File(fileName);
    // An existing file with the same name is deleted first, so reopening within the same second
    // replaces that file.
    if (file.exists()) {
      file.delete();
    }
    file.createNewFile();
    output = new FileOutputStream(file);
    context = ServerClock.newContext();
  }

  protected void close()
    throws IOException
  {
    output.close();
  }

  protected void writeRecord(DataRecord localData, DataRecord transmittedData, String paramsXml)
    throws Exception
  {
    try {
      ResultMap root = new ResultMap();
      root.put("LocalData", localData);
      root.put("TransmittedData", transmittedData);

      ServerClock.writeXml(root, paramsXml, "", context, output);
    }
    catch (Throwable e) {
      // Any Throwable, errors included, is rethrown as a checked Exception with the original as
      // its cause.
      throw new Exception(e.getMessage(), e);
    }
  }
}
