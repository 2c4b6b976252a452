/*
 * Turns search terms into compiled regex patterns according to a match mode. The three static maps
 * each key one thing by mode: a regex template, an SQL comparison or an SQL value format.
 * resolveMatchMode picks the mode for one term from the operator, the configured matchMode and any
 * leading or trailing '*'. buildPatterns strips those wildcards, fills the mode's template with
 * the quoted term and compiles the result.
 */
package de.belrinor.xaverplayer4android.jusaktuell;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class SearchPatternBuilder
{
  //
  public static final Map PATTERN_TEMPLATES;
  public static final Map SQL_OPERATORS;
  public static final Map SQL_VALUE_FORMATS;
  //
  static
  {
    final Map patternTemplates = new HashMap();
    patternTemplates.put("wholeword", "\\b(%s)\\b");
    patternTemplates.put("contains", "(%s)");
    patternTemplates.put("prefix", "\\b(%s)");
    patternTemplates.put("postfix", "(%s)\\b");
    PATTERN_TEMPLATES = Collections.unmodifiableMap(patternTemplates);

    final Map sqlOperators = new HashMap();
    // wholeword compares for equality, and the other modes use LIKE with the matching value format
    // below.
    sqlOperators.put("wholeword", " = ?");
    sqlOperators.put("contains", " LIKE ?");
    sqlOperators.put("prefix", " LIKE ?");
    sqlOperators.put("postfix", " LIKE ?");
    SQL_OPERATORS = Collections.unmodifiableMap(sqlOperators);

    final Map sqlValueFormats = new HashMap();
    sqlValueFormats.put("wholeword", "%s");
    // %% is a literal percent in String.format, so with abc contains gives %abc%, prefix gives
    // abc% and postfix gives %abc.
    sqlValueFormats.put("contains", "%%%s%%");
    sqlValueFormats.put("prefix", "%s%%");
    sqlValueFormats.put("postfix", "%%%s");
    SQL_VALUE_FORMATS = Collections.unmodifiableMap(sqlValueFormats);
  }
  //
  public String matchMode;
  //
  public SearchPatternBuilder()
  {
    // none has no template, so until matchMode is set a term operator yields an empty pattern.
    this.matchMode = "none";
  }
  //
  public static String stripWildcards(String value)
  {
    // Removes at most one '*' at each end: **a** becomes *a* and * becomes empty. Null and empty
    // values come back unchanged.
    if (!TextUtils.isEmpty(value))
    {
      // remove * at the beginning
      if (value.charAt(0) == '*')
      {
        value = value.substring(1);
      }

      // remove * at the end
      if ((value.length() > 0) && (value.charAt(value.length() - 1) == '*'))
      {
        value = value.substring(0, value.length() - 1);
      }
    }

    return value;
  }
  //
  // for operators other than "term" the operator itself is returned
  public final String resolveMatchMode(final String value, final String operator)
  {
    String resultingMatchMode = operator;

    if (operator.equals("term"))
    {
      if (TextUtils.isEmpty(value))
      {
        resultingMatchMode = "none";
      }
      else
      {
        // contains already has no word boundaries, so wildcards cannot widen it.
        if (this.matchMode.equals("contains"))
        {
          resultingMatchMode = this.matchMode;
        }
        else
        {
          // check whether the value starts or ends with '*'
          final boolean hasLeft = (value.charAt(0) == '*');
          // value is non-empty here, so both charAt calls are in range. A lone * sets both flags.
          final boolean hasRight = (value.charAt(value.length() - 1) == '*');

          if (this.matchMode.equals("prefix"))
          {
            if (hasLeft)
            {
              // A leading wildcard also drops the left boundary of prefix, which leaves contains.
              resultingMatchMode = "contains";
            }
            else
            {
              resultingMatchMode = this.matchMode;
            }
          }

          else if (this.matchMode.equals("wholeword"))
          {
            // both left and right flank: contains
            if (hasLeft && hasRight)
            {
              resultingMatchMode = "contains";
            }
            // left flank: postfix
            else if (hasLeft)
            {
              // Example: *tax under wholeword gives postfix, so the pattern becomes (\Qtax\E)\b.
              resultingMatchMode = "postfix";
            }
            // right flank: prefix
            else if (hasRight)
            {
              resultingMatchMode = "prefix";
            }
            // no flank: wholeword
            else
            {
              resultingMatchMode = this.matchMode;
            }
          }

          else
          {
            // Any other configured mode, including none, resolves to none.
            resultingMatchMode = "none";
          }
        }
      }
    }

    //
    return resultingMatchMode;
  }
  //
  public final Set buildPatterns(final List list, final String operator)
  {
    final Set set = new HashSet();
    //
    final Iterator iterator = list.iterator();
    //
    while (iterator.hasNext())
    {
      final String value = (String) iterator.next();
      // Terms that are empty once stripped, such as * alone, are skipped.
      final String cleanValue = SearchPatternBuilder.stripWildcards(value);
      if (!TextUtils.isEmpty(cleanValue))
      {
        //
        // compose the flag
        final int flags = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        //
        // compose the pattern
        final String actualMatchMode = this.resolveMatchMode(value, operator);
        // The mode comes from the unstripped value, because its wildcards decide it. The template
        // then gets the stripped value, quoted so regex metacharacters match literally.
        final String patternTemplate = (String) SearchPatternBuilder.PATTERN_TEMPLATES.get(actualMatchMode);
        // A mode without a template, such as none, gives the empty pattern, which matches the
        // empty string at every position.
        String pattern = (patternTemplate != null ? patternTemplate : "");
        //
        pattern = String.format(pattern, Pattern.quote(cleanValue));
        //
        final Pattern compiledPattern = Pattern.compile(pattern, flags);
        // Pattern does not override equals, so equal terms still add separate entries to the set.
        set.add(compiledPattern);
      }
    }

    return set;
  }
  //
}
