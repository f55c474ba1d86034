package unnamed;

//--- rodzaj uwierzytelnienia z naglowka Authorization
public enum AuthType {
    Basic, Bearer
}
