/*
 * Builds promo codes of three uppercase letters A to Z then six digits 0 to 9, all drawn from one
 * SecureRandom, printing intermediate strings to standard output.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import java.security.SecureRandom;

class RandomCodeGenerator {
  private SecureRandom random = new SecureRandom();
  /**
   * 3 char + 6 digit
   * 
   * @return the generated promo code
   */
  String nextPromoCode() {
    String s = "";
    for (int i = 0; i < 3; i++) {
      System.out.println(s);
      s = s + (char) (random.nextInt(26) + 'A');
    }
    
    for (int i = 0; i < 6; i++) {
      s = s + (char) (random.nextInt(10) + 48);
    }
    System.out.println(s);
    return s;
  }

}
