/*
 * Reads NrPakietu and CzyOstatniPakiet from a record as integers; both are 0 when built empty.
 */
package unnamed;

public class PacketInfo {
    private int packetNumber;
    private int lastPacket;

    public PacketInfo() {
        packetNumber = 0;
        lastPacket = 0;
    }

    public PacketInfo(DataRecord record) {
        packetNumber = record.getInteger("NrPakietu");
        lastPacket = record.getInteger("CzyOstatniPakiet");
    }
}
