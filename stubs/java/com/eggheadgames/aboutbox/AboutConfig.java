/* Stand-in for the AboutBox library (not served here): what the about screen shows and does. */
package com.eggheadgames.aboutbox;

public class AboutConfig {
    public enum BuildType { GOOGLE, AMAZON }

    private static final AboutConfig INSTANCE = new AboutConfig();

    public String appName;
    public int appIcon;
    public String version;
    public String author;
    public String aboutLabelTitle;
    public String packageName;
    public BuildType buildType;
    public String appPublisher;
    public String webHomePage;
    public String companyHtmlPath;
    public String privacyHtmlPath;
    public String shareMessage;
    public String emailAddress;
    public String emailSubject;
    public String emailBody;
    public IDialog dialog;

    public static AboutConfig getInstance() {
        return INSTANCE;
    }
}
