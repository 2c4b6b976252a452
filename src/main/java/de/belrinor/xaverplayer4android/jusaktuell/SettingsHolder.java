package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Aggregates all general settings, each built with the same shared config.
 */
public final class SettingsHolder
{
  //
  final AppConfig appConfig;
  //
  public SimpleFlag simpleFlag;
  //
  public LoginState loginState;
  //
  public ListState listState;
  //
  public ListConfig listConfig;
  //
  public VisibilityFlag visibilityFlag;
  //
  public ToggleState toggleState;
  //
  public ToggleFlags toggleFlags;
  //
  public SectionList sectionList;
  //
  public ConfigSections configSections;
  //
  public AuthConfig authConfig;
  //
  public SettingsHolder(final AppConfig appConfig)
  {
    // The config must be assigned first because every nested settings object receives it.
    this.appConfig = appConfig;
    //
    this.simpleFlag = new SimpleFlag(this.appConfig);
    this.loginState = new LoginState(this.appConfig);
    this.listState = new ListState(this.appConfig);
    this.sectionList = new SectionList(this.appConfig);
    this.visibilityFlag = new VisibilityFlag(this.appConfig);
    this.configSections = new ConfigSections(this.appConfig);
    this.authConfig = new AuthConfig(this.appConfig);
    this.toggleFlags = new ToggleFlags(this.appConfig);
    this.toggleState = new ToggleState(this.appConfig);
    this.listConfig = new ListConfig(this.appConfig);
  }
}
