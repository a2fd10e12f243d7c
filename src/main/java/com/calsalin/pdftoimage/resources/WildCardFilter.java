package com.calsalin.pdftoimage.resources;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File name filter for patterns containing '*' wild cards.
 */

public final class  WildCardFilter implements FilenameFilter {
  private String pattern;
  private final char wildCard = '*';
  private int[] wildIndex;

  private String prefix;
  private String suffix;

  /**
   * Matching ignores case, since both pattern and name are lower-cased. For "a*b*c", wildIndex is
   * {1, 3}, prefix is "a" and suffix is "c".
   */
  public WildCardFilter(String pattern) {
    this.pattern = pattern.toLowerCase();

    // Count wild cards
    int wilds  = 0;
    for (int i = 0; i < this.pattern.length(); i++) {
      if (wildCard == this.pattern.charAt(i)) {
        wilds++;
      }
    }
    wildIndex = new int[wilds];

    // Store index of the wild posistions in the pattern
    int j = 0;
    int i = 0;
    while (j < wilds) {
      if (wildCard == this.pattern.charAt(i)) {
        wildIndex[j++] = i;
      }
      i++;
    }

    if (wilds==0) {
      prefix = null;
      suffix = null;
    } else {
      prefix = this.pattern.substring(0, wildIndex[0]);
      suffix = this.pattern.substring(wildIndex[wilds - 1]+1);
    }


  }

  @Override
  public boolean accept(File dir, String name) {
    name = name.toLowerCase();

    if (wildIndex.length==0) {
      return pattern.equals(name);
    }

    if (!(name.startsWith(prefix)) ||
        !(name.endsWith(suffix))) {
      return false;
    }

    if (wildIndex.length==1) {
      // prefix and suffix must not overlap in the name
      return name.length() >= prefix.length() + suffix.length();
    }

    // Each fixed part between two wild cards is matched at its leftmost position after the
    // previous one, never reaching into the suffix (flen). Leftmost is enough because later parts
    // only need room after it; "**" gives plen 0 and matches at once.
    int f,plen,pstart;
    int flen = name.length() - suffix.length();
    int j,i;
    f = j = wildIndex[0];
    for (i = 1; i < wildIndex.length; i++) {
      pstart = j + 1;
      j = wildIndex[i] ;
      plen = j - pstart;

      // Search for the next fixed part of the pattern between two wild cards
      while (true) {
        if ((plen + f) > flen) {
          return false;
        }
        if (name.regionMatches(f,pattern,pstart,plen)) {
          f += plen;
          break;
        }
        f++;
      } // While loop
    }
    return true;
  }
}
