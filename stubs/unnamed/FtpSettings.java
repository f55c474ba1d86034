package unnamed;

/** Ustawienia menedżera FTP drukarek Novitus (biblioteka poza źródłami; zastępnik bez ustawień). */
public class FtpSettings {
}
