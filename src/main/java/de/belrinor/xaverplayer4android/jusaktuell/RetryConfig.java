package de.belrinor.xaverplayer4android.jusaktuell;

import java.util.ArrayList;
import java.util.List;

/**
 * Defaults to three retries with an empty error list.
 */
public final class RetryConfig
{
  //
  public int maxRetries;
  public List errors;
  //
  public RetryConfig()
  {
    // set default value
    this.maxRetries = 3;
    this.errors = new ArrayList();
  }
  //
}
