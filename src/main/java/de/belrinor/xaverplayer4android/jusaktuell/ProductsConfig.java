package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * Starts deletable; only the config can clear it.
 */
public final class ProductsConfig
{
  //
  final AppConfig appConfig;
  //
  public boolean deletable;
  //
  public ProductsConfig(final AppConfig appConfig)
  {
    // deletable starts true, so the product delete menu is registered unless the config turns it
    // off.
    this.appConfig = appConfig;
    //
    this.deletable = true;
  }
}
