package unnamed;

/** Rodzaj klienta FTP drukarek fiskalnych (biblioteka menedżera FTP Novitus; zastępnik). */
public enum FtpMode {
    FTP_MANAGER
}
