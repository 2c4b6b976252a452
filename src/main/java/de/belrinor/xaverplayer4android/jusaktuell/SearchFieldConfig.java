/*
 * Describes one search field: labels, term splitting, match patterns, word wheel, query fields,
 * quick search and the term the user entered. Every sub-config except termSplitter is built with
 * its defaults. operator starts as OR, so isAndOperator is false until operator is set to AND.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

public final class SearchFieldConfig
{
  //
  public static String AND_OPERATOR = "AND";
  public static String OR_OPERATOR = "OR";
  //
  public String id;
  public String label;
  public String groupLabel;
  public String placeholder;
  public boolean useForHighlighting;
  public String operator;
  public SplitConfig termSplitter;
  public SearchPatternBuilder patterns;
  public WordWheelConfig wordWheel;
  public QueriesUseFieldsConfig queryFields;
  public QuickSearchConfig quickSearch;
  public String enteredSearchTerm;
  //
  public SearchFieldConfig()
  {
    this.id = null;
    this.label = null;
    this.groupLabel = null;
    this.placeholder = null;
    this.useForHighlighting = false;
    this.operator = SearchFieldConfig.OR_OPERATOR;
    this.termSplitter = null;
    this.patterns = new SearchPatternBuilder();
    this.wordWheel = new WordWheelConfig();
    this.queryFields = new QueriesUseFieldsConfig();
    this.quickSearch = new QuickSearchConfig();
    this.enteredSearchTerm = null;
  }
  //
  public final boolean isAndOperator()
  {
    // The comparison is case-sensitive, so only the exact text AND counts. operator must be
    // non-null.
    return this.operator.equals(SearchFieldConfig.AND_OPERATOR);
  }
  //
}
