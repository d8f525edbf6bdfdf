/*
 * Describes one glyph as a source rectangle in a font bitmap and draws it scaled to a requested
 * height. Hangul glyphs also carry a jamo role index: initial (left or center layout), medial with
 * its placement, or final. That index is derived from the glyph's compatibility jamo code, so code
 * must be set before setKorIndex is called.
 */
package com.telteza.sui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * @brief
 * Font Image 파일에서 각각의 폰트글자를 정의해놓은 객체단위이다.
 * 
 */
class FontChar {
  /**
   * Compatibility jamo or other character value; every index switch below reads it.
   */
  char code;
  /**
   * x, y, width and height give the glyph's source rectangle inside the font image, in pixels.
   */
  int x;
  int y;
  int width;
  int height;
  
  /**
   * Initial consonant index 0..18 for the left-side layout; -1 means the glyph is not used in that
   * role.
   */
  int kIxFirstL;
  int kIxFirstC;
  int kIxMidle;
  /**
   * Final index 1..27, following the Unicode syllable order where 0 would mean no final.
   */
  int kIxLast;
  /**
   * Holds one of the MP_ values, telling where the vowel sits relative to the initial.
   */
  int kMidlePos; 
  static final int MP_RIGHT = 0;
  static final int MP_BOTTOM = 1;
  static final int MP_RB = 2;

  static final int H_NONE = -1;
  static final int H_CHOSUNG = 0; 
  static final int H_JUNGSUNG = 1;
  static final int H_JONGSUNG = 2; 
  
  /**
   * Starting every index at -1 lets an unset role be told apart from a valid index 0.
   */
  FontChar() {
    super();
    kIxFirstL = -1;
    kIxFirstC = -1;
    kIxMidle = -1;
    kIxLast = -1;
    kMidlePos = -1;
  }
  
  int drawChar(Canvas canvas, Bitmap image_font, int dx, int dy, int fontSize, Paint paint)
  {
    // Scales the width to keep the aspect ratio, with truncation: width 30, height 40, fontSize 20
    // gives 600 / 40 = 15. A zero height throws ArithmeticException.
    int w = width * fontSize / height;

    Rect rct = new Rect(
      dx,
      dy,
      dx + w,
      dy + fontSize);

    canvas.drawBitmap(   
      image_font,
      new Rect(x, y, x + width, y + height),
      rct, paint);
    
  // Returns the drawn width so the caller can advance its x position by it.
  return w;
  }
  
  // type 문자열에 따라 초성/중성/종성 인덱스를 설정한다.
  void setKorIndex(String type) {
    // Matching is exact and case-sensitive; an unknown type string leaves every index unchanged.
    if (type.equals("jungsung")) {
      setKorIxJungsung();
    } else if (type.equals("chosung_left")) {
      setKorIxChosung(true);
    } else if (type.equals("chosung_center")) {
      setKorIxChosung(false);
    } else if (type.equals("jongsung")) {
      setKorIxJongsung();
    }
  }

  /**
   * Jamo with no final form, such as ㄸ, ㅃ and ㅉ, match no case and leave kIxLast at its current
   * value.
   */
  private void setKorIxJongsung() {
    //index에 숫자 넣기
    switch(this.code)
    {
    case 0x3131: kIxLast = 1; break; // ㄱ
    case 0x3132: kIxLast = 2; break; // ㄲ
    case 0x3133: kIxLast = 3; break; // ㄳ
    case 0x3134: kIxLast = 4; break; // ㄴ
    case 0x3135: kIxLast = 5; break; // ㄵ
    case 0x3136: kIxLast = 6; break; // ㄶ
    case 0x3137: kIxLast = 7; break; // ㄷ
    case 0x3139: kIxLast = 8; break; // ㄹ
    
    case 0x313a: kIxLast = 9; break; // ㄺ
    case 0x313b: kIxLast = 10; break; // ㄻ
    case 0x313c: kIxLast = 11; break; // ㄼ
    case 0x313d: kIxLast = 12; break; // ㄽ
    case 0x313e: kIxLast = 13; break; // ㄾ
    case 0x313f: kIxLast = 14; break; // ㄿ
    case 0x3140: kIxLast = 15; break; // ㅀ
    
    case 0x3141: kIxLast = 16; break; // ㅁ
    case 0x3142: kIxLast = 17; break; // ㅂ
    case 0x3144: kIxLast = 18; break; // ㅄ
    case 0x3145: kIxLast = 19; break; // ㅅ
    case 0x3146: kIxLast = 20; break; // ㅆ
    case 0x3147: kIxLast = 21; break; // ㅇ
    case 0x3148: kIxLast = 22; break; // ㅈ
    case 0x314a: kIxLast = 23; break; // ㅊ
    case 0x314b: kIxLast = 24; break; // ㅋ
    case 0x314c: kIxLast = 25; break; // ㅌ
    case 0x314d: kIxLast = 26; break; // ㅍ
    case 0x314e: kIxLast = 27; break; // ㅎ
    }
  }

  private void setKorIxChosung(boolean firstChar) {
  // Stays -1 for codes that are not initials, such as ㄳ, and that -1 is still written into the
  // chosen slot.
  int kIxFirst = -1;
    // kIxFirst에 숫자 넣기
    switch(this.code)
    {
    case 0x3131: kIxFirst = 0; break; // ㄱ
    case 0x3132: kIxFirst = 1; break; // ㄲ
    case 0x3134: kIxFirst = 2; break; // ㄴ
    case 0x3137: kIxFirst = 3; break; // ㄷ
    case 0x3138: kIxFirst = 4; break; // ㄸ
    case 0x3139: kIxFirst = 5; break; // ㄹ
    case 0x3141: kIxFirst = 6; break; // ㅁ
    case 0x3142: kIxFirst = 7; break; // ㅂ
    case 0x3143: kIxFirst = 8; break; // ㅃ
    case 0x3145: kIxFirst = 9; break; // ㅅ
    case 0x3146: kIxFirst = 10; break; // ㅆ
    case 0x3147: kIxFirst = 11; break; // ㅇ
    case 0x3148: kIxFirst = 12; break; // ㅈ
    case 0x3149: kIxFirst = 13; break; // ㅉ
    case 0x314a: kIxFirst = 14; break; // ㅊ
    case 0x314b: kIxFirst = 15; break; // ㅋ
    case 0x314c: kIxFirst = 16; break; // ㅌ
    case 0x314d: kIxFirst = 17; break; // ㅍ
    case 0x314e: kIxFirst = 18; break; // ㅎ
    }
    
    // True targets the left-layout slot, false the center-layout slot.
    if (firstChar)
      kIxFirstL = kIxFirst;
    else
      kIxFirstC = kIxFirst;
  }
  // jungsung 인덱스를 준다.
  private void setKorIxJungsung() {
    // Vertical vowels sit to the right, horizontal ones at the bottom, and compound ones at both
    // (for example ㅘ = ㅗ + ㅏ).
    switch (this.code) {
    case 0x314f: kIxMidle = 0; kMidlePos = MP_RIGHT; break; // ㅏ
    case 0x3150: kIxMidle = 1; kMidlePos = MP_RIGHT; break; // ㅐ
    case 0x3151: kIxMidle = 2; kMidlePos = MP_RIGHT; break; // ㅑ
    case 0x3152: kIxMidle = 3; kMidlePos = MP_RIGHT; break; // ㅒ
    case 0x3153: kIxMidle = 4; kMidlePos = MP_RIGHT; break; // ㅓ
    case 0x3154: kIxMidle = 5; kMidlePos = MP_RIGHT; break; // ㅔ
    case 0x3155: kIxMidle = 6; kMidlePos = MP_RIGHT; break; // ㅕ
    case 0x3156: kIxMidle = 7; kMidlePos = MP_RIGHT; break; // ㅖ
    case 0x3157: kIxMidle = 8; kMidlePos = MP_BOTTOM; break; // ㅗ
    case 0x3158: kIxMidle = 9; kMidlePos = MP_RB; break; // ㅘ
    case 0x3159: kIxMidle = 10; kMidlePos = MP_RB; break; // ㅙ
    case 0x315a: kIxMidle = 11; kMidlePos = MP_RB; break; // ㅚ
    case 0x315b: kIxMidle = 12; kMidlePos = MP_BOTTOM; break; // ㅛ
    case 0x315c: kIxMidle = 13; kMidlePos = MP_BOTTOM; break; // ㅜ
    case 0x315d: kIxMidle = 14; kMidlePos = MP_RB; break; // ㅝ
    case 0x315e: kIxMidle = 15; kMidlePos = MP_RB; break; // ㅞ
    case 0x315f: kIxMidle = 16; kMidlePos = MP_RB; break; // ㅟ
    case 0x3160: kIxMidle = 17; kMidlePos = MP_BOTTOM; break; // ㅠ
    case 0x3161: kIxMidle = 18; kMidlePos = MP_BOTTOM; break; // ㅡ
    case 0x3162: kIxMidle = 19; kMidlePos = MP_RB; break; // ㅢ
    case 0x3163: kIxMidle = 20; kMidlePos = MP_RIGHT; break; // ㅣ
    }
  }
}
