package dalveRo;

/**
 * What the commands report back to their caller: the version reply and the console text.
 */
public class BootloaderModel {

    /**
     * Null until a version command sets it.
     */
    private String version;
    private String consoleText;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getConsoleText() {
        return consoleText;
    }

    public void setConsoleText(String consoleText) {
        this.consoleText = consoleText;
    }
}
