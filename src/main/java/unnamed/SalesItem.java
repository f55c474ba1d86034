package unnamed;

import java.util.ArrayList;

/** Pozycja dokumentu kasy: pozycja dokumentu, jej teksty i identyfikator pozycji w kasie. */
public class SalesItem {

    DocumentItem item = null;
    ArrayList attributes = new ArrayList();
    Integer itemId = null;
}
