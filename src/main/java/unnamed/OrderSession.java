package unnamed;

/** Zamówienie przyjmowane od kasy w częściach (Part): dokument i numer ostatniej przyjętej części. */
class OrderSession {

    static OrderSession current = null;

    final int docId;
    final int part;

    OrderSession(int docId, int part) {
        this.docId = docId;
        this.part = part;
    }
}
