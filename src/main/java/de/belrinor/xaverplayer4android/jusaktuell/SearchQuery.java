package de.belrinor.xaverplayer4android.jusaktuell;

/**
 * New queries default to the OR operator.
 */
public final class SearchQuery
{
  //
  public static String AND_OPERATOR = "AND";
  public static String OR_OPERATOR = "OR";
  //
  public String text;
  public String field;
  public String value;
  public String matchMode;
  public boolean negated;
  public String operator;
  public SplitConfig filter;
  public SearchPatternBuilder patterns;
  public RetryConfig sort;
  public QueriesUseFieldsConfig terms;
  public QuickSearchConfig sections;
  public String error;
  //
  public SearchQuery()
  {
    this.text = null;
    this.field = null;
    this.value = null;
    this.matchMode = null;
    this.negated = false;
    this.operator = SearchQuery.OR_OPERATOR;
    this.filter = null;
    this.patterns = new SearchPatternBuilder();
    this.sort = new RetryConfig();
    this.terms = new QueriesUseFieldsConfig();
    this.sections = new QuickSearchConfig();
    this.error = null;
  }
  //
  public final boolean isAndOperator()
  {
    // Throws if operator was set to null; the comparison is case-sensitive.
    return this.operator.equals(SearchQuery.AND_OPERATOR);
  }
  //
}
