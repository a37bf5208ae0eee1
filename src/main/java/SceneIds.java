/**
 * The game's screen texts. The font holds only the codes 0x20 to 0x7F and 0xC0 to 0xFF.
 */
public final class SceneIds
{
    /**
     * Shown while the game loads; every character of it lies in the font's lower range, 0x20 to
     * 0x7F.
     */
    public static final String loadingText = "Lade...";
    public static final String soundQuestion = "Mit Ton spielen?";
    /**
     * Ja and Nein sit next to soundQuestion as its two answers.
     */
    public static final String footerLeft = "Ja";
    public static final String footerRight = "Nein";
    public static final String pressStart = "Taste dr\u00fccken";

    public static final String menuContinue = "Weiterspielen";
    public static final String menuNewGame = "Neues Spiel";
    public static final String menuReturn = "Zur\u00fcck zum Spiel";
    public static final String menuHelp = "Hilfe";
    public static final String menuMoreGames = "Mehr Spiele";
    public static final String menuQuit = "Beenden";
    public static final String soundPrefix = "Ton: ";
    /**
     * The first four names follow the order of the Settings options, 0 off to 3 loud; "an" is a
     * fifth name that comes after them.
     */
    public static final String soundNames[] = {
        "aus", "leise", "mittel", "laut", "an"
    };
    /**
     * One sentence is split over two strings, so it can be shown as two lines.
     */
    public static final String menuText1 = "Der Spielstand wird";
    public static final String menuText2 = "\u00fcberschrieben!";

    // A backslash forces a line break.
    public static String helpText = "Tasten:\\Oben/Unten: Zeile bl\u00e4ttern, Eintrag w\u00e4hlen\\"
        + "Links/Rechts: Seite bl\u00e4ttern, Aktion w\u00e4hlen\\Feuer oder linke Softtaste: ausf\u00fchren, weiter\\"
        + "Rechte Softtaste: Notizbuch, Text \u00fcberspringen, zur\u00fcck\\#: Spielmen\u00fc\\ \\"
        + "Aktionen:\\Ansehen, Reden, Fragen: was Personen und Dinge zu sagen haben.\\"
        + "Gehen und Reisen: an einen anderen Ort.\\Nehmen: ins Notizbuch.\\Benutzen: ein Ger\u00e4t bedienen.\\"
        + "Im Notizbuch: Benutzen mit einem Ding vor Ort, Kombinieren mit einer anderen Notiz, "
        + "Zeigen einer Person.";

    /**
     * footerBack, footerCancel and labelBack hold the same text, as do footerOk and labelOk. Each
     * is still a field of its own, so changing one text leaves the others as they are.
     */
    public static final String footerOk = "OK";
    public static final String footerBack = "Zur\u00fcck";
    public static final String footerContinue = "Weiter";
    public static final String footerSkip = "Auslassen";
    public static final String footerEnd = "Ende";
    public static final String footerSelect = "Notizen";
    public static final String footerCancel = "Zur\u00fcck";
    public static final String labelBack = "Zur\u00fcck";
    public static final String labelOk = "OK";

    /**
     * pairTitle and tripleTitle repeat the labels of actions 5 and 7 in actionLabels, each
     * followed by an ellipsis.
     */
    public static final String pinnedTitle = "Notizbuch";
    public static final String pinnedEmptyText = "Noch keine Notizen";
    public static final String pairTitle = "Benutzen mit ...";
    public static final String tripleTitle = "Zeigen ...";

    // Indexed by action number: 0 look, 1 talk, 2 go, 3 ask, 4 take, 5 use with, 6 combine,
    // 7 show, 8 use, 9 travel.
    public static final String actionLabels[] = {
        "Ansehen", "Reden", "Gehen", "Fragen", "Nehmen", "Benutzen mit", "Kombinieren", "Zeigen",
        "Benutzen", "Reisen"
    };
}
