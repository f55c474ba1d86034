/*
 * Wraps two records and an OperationFailure type and converts them to and from a single record.
 * get writes the type's enum name under PosPcm72ObjectType, and the record constructor matches it
 * back without regard to case.
 */
package unnamed;

public class PosPcm72Message implements RecordProvider
{
  private DataRecord pcm72Data = new ResultMap();
  private DataRecord posData = new ResultMap();
  private OperationFailure objectType = OperationFailure.UnsupportedOperation;

  public PosPcm72Message()
  {
  }

  public PosPcm72Message(DataRecord data)
  {
    this.pcm72Data = data.getRecord("pcm72Data");
    this.posData = data.getRecord("posData");
    String typeList = data.getString("PosPcm72ObjectType");
    // A name that matches no constant, such as "foo", leaves the default UnsupportedOperation.
    for (OperationFailure type : OperationFailure.values()) {
      if (typeList.compareToIgnoreCase(type.name()) == 0) {
        this.objectType = type;
        break;
      }
    }
  }

  @Override
  public DataRecord get()
  {
    ResultMap data = new ResultMap();
    data.put("pcm72Data", this.pcm72Data);
    data.put("posData", this.posData);
    data.put("PosPcm72ObjectType", this.objectType.name());
    return data;
  }

  public void resetPcm72Data() {
    // Assigns a fresh empty record rather than clearing the old one, so a record already returned
    // by getPcm72Data keeps its contents.
    this.pcm72Data = new ResultMap();
  }
  public OperationFailure getObjectType() {
    return this.objectType;
  }
  public DataRecord getPcm72Data() {
    return this.pcm72Data;
  }
  public void setPosData(DataRecord data) {
    this.posData = data;
  }
}
