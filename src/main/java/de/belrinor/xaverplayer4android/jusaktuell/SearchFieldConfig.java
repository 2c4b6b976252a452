package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * New queries default to the OR operator.
 */
public final class SearchFieldConfig
{
  //
  public static String AND_OPERATOR = "AND";
  public static String OR_OPERATOR = "OR";
  //
  public String text;
  public String field;
  public String value;
  public String matchMode;
  public boolean useForHighlighting;
  public String operator;
  public SplitConfig filter;
  public SearchPatternBuilder patterns;
  public WordWheelConfig sort;
  public ItemList terms;
  public ItemListHolder sections;
  public String enteredSearchTerm;
  //
  public SearchFieldConfig()
  {
    this.text = null;
    this.field = null;
    this.value = null;
    this.matchMode = null;
    this.useForHighlighting = false;
    this.operator = SearchFieldConfig.OR_OPERATOR;
    this.filter = null;
    this.patterns = new SearchPatternBuilder();
    this.sort = new WordWheelConfig();
    this.terms = new ItemList();
    this.sections = new ItemListHolder();
    this.enteredSearchTerm = null;
  }
  //
  public final boolean isAndOperator()
  {
    // Throws if operator was set to null; the comparison is case-sensitive.
    return this.operator.equals(SearchFieldConfig.AND_OPERATOR);
  }
  //
}
