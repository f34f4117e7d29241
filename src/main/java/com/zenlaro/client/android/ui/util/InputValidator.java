/*
 * Checks one text value against a rule chosen by a numeric type code and returns whether the value
 * is acceptable. validate dispatches on the code to one of several checks: integer or decimal
 * parsing helpers, regular expressions for URL schemes and phone numbers, an e-mail check built
 * from the imported patterns and the IP and domain validators, or membership in a given list of
 * allowed values. Blank input is accepted under every code, and unknown codes accept anything.
 */
package com.zenlaro.client.android.ui.util;

import com.bridelin.util.StringUtils2;
import org.apache.commons.validator.routines.DomainValidator;
import com.bridelin.util.validator.EmailValidator;
import com.bridelin.util.validation.IpAddressValidator;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InputValidator
{
  /**
   * Returns true at once when the boolean flag is false, so the caller can switch checking off;
   * otherwise the byte selects the rule, with codes 2 and 35 sharing the integer check.
   */
  public static boolean validate(String paramString, byte paramByte, boolean paramBoolean, String[] paramArrayOfString)
  {
    if (!paramBoolean)
      return true;
    switch (paramByte)
    {
    default:
      return true;
    case 2:
    case 35:
      return isInteger(paramString);
    case 5:
      return isDecimal(paramString);
    case 4:
      if (!StringUtils2.isBlank(paramString))
        return Pattern.compile("^(?i)(https?|ftp|telnet|file|btspp|socket|datagram|gps|comm|nokiacomm|exec|lib|crash|webapp)(://)[0-9a-zA-Z_!~\\*'\\.\\/:\\%\\@\\?\\=\\&\\+\\-$;|\\[\\]]*$").matcher(paramString.toLowerCase()).matches();
      return true;
    case 3:
      // Rejects the value if it fails any of three shape patterns (digits with optional leading
      // plus or stars and area part, no two adjacent separators from the set, parentheses only as
      // non-nested groups) or if it mixes a hyphen and a dot in either order, so "555-123.4" is
      // rejected by the last test.
      if ((!StringUtils2.isBlank(paramString)) && (!StringUtils2.isBlank(paramString))
          && ((!paramString.matches("^([+]?|[*]{0,})[0-9]{0,4}[ ]?(\\([0-9]{1,6}\\))?[PpWw#Nn,;0-9 ()/-]{4,}[#]?[.0-9 ()/-]{0,}$"))
          || (!paramString.matches("^[*]{0,}(?!.*[+*-.#:/;,]{2}).+"))
          || (!paramString.matches("^([^\\(\\)]{0,}(\\([^\\(\\)]+\\)){0,})+$"))
          || (paramString.matches("^(.*?[-].*?[.].*?)$|^(.*?[.].*?[-].*?)$"))))
        return false;
      return true;
    case 1:
      // e-mail address: user part, then either an IP literal or a domain name
      if ((!StringUtils2.isBlank(paramString)) && (!StringUtils2.isBlank(paramString)))
      {
        EmailValidator localEmailValidator = EmailValidator.getInstance();
        if (paramString == null)
          return false;
        // A trailing dot is rejected before any pattern matching.
        if (paramString.endsWith("."))
          return false;
        Matcher localMatcher1 = EmailValidator.ADDRESS_PATTERN.matcher(paramString);
        if (!localMatcher1.matches())
          return false;
        String str1 = localMatcher1.group(1);
        // The user part (group 1) must exist, be at most 64 characters long and match the user
        // pattern.
        if ((str1 == null) || (str1.length() > 64) || (!EmailValidator.USER_PATTERN.matcher(str1).matches()))
          return false;
        String str2 = localMatcher1.group(2);
        Matcher localMatcher2 = EmailValidator.IP_DOMAIN_PATTERN.matcher(str2);
        // A domain written as an IP literal is accepted only if its inner address is valid IPv4 or
        // IPv6; any other domain is checked by name below.
        if (localMatcher2.matches())
        {
          IpAddressValidator localIpAddressValidator = IpAddressValidator.getInstance();
          String str3 = localMatcher2.group(1);
          return (localIpAddressValidator.isValidInet4Address(str3)) || (localIpAddressValidator.isValidInet6Address(str3));
        }
        DomainValidator localDomainValidator = DomainValidator.getInstance(localEmailValidator.allowLocal);
        // With top-level domains allowed, a bare TLD such as "com" is also accepted, but not one
        // written with a leading dot.
        if (localEmailValidator.allowTld)
          return (localDomainValidator.isValid(str2)) || ((!str2.startsWith(".")) && (localDomainValidator.isValidTld(str2)));
        return localDomainValidator.isValid(str2);
      }
      return true;
    case 29:
      if (!StringUtils2.isBlank(paramString))
      {
        // For a non-blank value, a null list rejects it, an empty list accepts anything, and
        // otherwise the value must equal one entry exactly.
        if (paramArrayOfString == null)
          return false;
        if (paramArrayOfString.length != 0)
          return Arrays.asList(paramArrayOfString).contains(paramString);
      }
      return true;
    }
  }

  /**
   * Commas are turned into dots before parsing, so "3,5" is accepted as 3.5 but "1,000.5" becomes
   * "1.000.5" and fails; a lone "-" is rejected explicitly and blank input passes.
   */
  private static boolean isDecimal(String paramString)
  {
    boolean bool = true;
    if (!StringUtils2.isBlank(paramString))
    {
      if (paramString.equals("-"))
      {
        bool = false;
      }
      else
      {
        try
        {
          Double.parseDouble(paramString.replace(",", "."));
        }
        catch (Exception localException)
        {
          bool = false;
        }
      }
    }
    return bool;
  }

  /**
   * Accepts only values that parse as a Java long, so "9223372036854775808" (one past the maximum)
   * fails, as does any decimal point; blank input passes and a lone "-" is rejected.
   */
  private static boolean isInteger(String paramString)
  {
    boolean bool = true;
    if (!StringUtils2.isBlank(paramString))
    {
      if (paramString.equals("-"))
      {
        bool = false;
      }
      else
      {
        try
        {
          Long.parseLong(paramString);
        }
        catch (Exception localException)
        {
          bool = false;
        }
      }
    }
    return bool;
  }
}
