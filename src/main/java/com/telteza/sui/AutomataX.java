package com.telteza.sui;

/**
 * @brief
 * 한글의 조합과 해제를 위해 완성형 자동기계를 구현한다.
 */
public class AutomataX {
    /**
     * Kind flags are single bits so an input mode can be tested with a bitwise AND; 0x01 and 0x02
     * both belong to the Hangul mode.
     */
    public static final int HANGUL_JAUM = 0x01;
    public static final int HANGUL_MOUM = 0x02;
    public static final int ENG_BIG      = 0x10;
    public static final int ENG_SMALL    = 0x20;
    public static final int NUMBER       = 0x40;
    public static final int SPECIAL      = 0x80;
    
    /**
     * Hangul mode is the union of the consonant and vowel bits, so either kind of jamo keeps the
     * automaton in Hangul mode without flushing.
     */
    final int HANGUL_MODE = (HANGUL_JAUM | HANGUL_MOUM);
    private final int UNDEFINED = -1;
    
    /**
     * Each row is {first initial, second initial or -1, resulting initial}. Rows whose second
     * column is -1 map a single consonant to itself; the other rows form doubled initials, for
     * example 0x1100 + 0x1100 gives 0x1101.
     */
    private final int[][] hanChosungTable = {
        {0x1100, -1, 0x1100}, {0x1100, 0x1100, 0x1101},
        {0x1102, -1, 0x1102}, {0x1103, -1, 0x1103}, {0x1103, 0x1103, 0x1104},
        {0x1105, -1, 0x1105}, {0x1106, -1, 0x1106}, {0x1107, -1, 0x1107},
        {0x1107, 0x1107, 0x1108}, {0x1109, -1, 0x1109}, {0x1109, 0x1109, 0x110a},
        {0x110b, -1, 0x110b}, {0x110c, -1, 0x110c}, {0x110d, -1, 0x110d},
        {0x110e, -1, 0x110e}, {0x110f, -1, 0x110f}, {0x1110, -1, 0x1110},
        {0x1111, -1, 0x1111}, {0x1112, -1, 0x1112}
    };
    
    /**
     * Rows are {first medial, second medial or -1, resulting medial}. Compound vowels are built
     * from a base vowel plus a second one, for example 0x1169 followed by 0x1161 gives 0x116a.
     */
    private final int[][] hanJungsungTable = {
        {0x1161, -1, 0x1161}, {0x1162, -1, 0x1162},
        {0x1163, -1, 0x1163}, {0x1163, 0x1175, 0x1164},
        {0x1165, -1, 0x1165}, {0x1166, -1, 0x1166},
        {0x1167, -1, 0x1167}, {0x1167, 0x1175, 0x1168},
        {0x1169, -1, 0x1169}, {0x1169, 0x1161, 0x116a},
        {0x1169, 0x1162, 0x116b}, {0x1169, 0x1175, 0x116c},
        {0x116d, -1, 0x116d}, {0x116e, -1, 0x116e},
        {0x116e, 0x1165, 0x116f}, {0x116e, 0x1166, 0x1170},
        {0x116e, 0x1175, 0x1171}, {0x1172, -1, 0x1172},
        {0x1173, -1, 0x1173}, {0x1173, 0x1175, 0x1174},
        {0x1175, -1, 0x1175}
    };

    /**
     * Rows are {initial-form consonant, second initial-form consonant or -1, final code}. Column 0
     * is in the initial range (0x1100..), while column 2 is in the final range (0x11a8..0x11c2).
     * Rows with -1 convert a single consonant; the others build cluster finals.
     */
    private final int[][] hanJongsungTable = {
        {0x1100, -1, 0x11a8}, {0x1100, 0x1100, 0x11a9},
        {0x1100, 0x1109, 0x11aa}, {0x1102, -1, 0x11ab},
        {0x1102, 0x110c, 0x11ac}, {0x1102, 0x1112, 0x11ad},
        {0x1103, -1, 0x11ae}, {0x1105, -1, 0x11af},
        {0x1105, 0x1100, 0x11b0}, {0x1105, 0x1106, 0x11b1},
        {0x1105, 0x1107, 0x11b2}, {0x1105, 0x1109, 0x11b3},
        {0x1105, 0x1110, 0x11b4}, {0x1105, 0x1111, 0x11b5},
        {0x1105, 0x1112, 0x11b6}, {0x1106, -1, 0x11b7},
        {0x1107, -1, 0x11b8}, {0x1107, 0x1109, 0x11b9},
        {0x1109, -1, 0x11ba}, {0x1109, 0x1109, 0x11bb},
        {0x110b, -1, 0x11bc}, {0x110c, -1, 0x11bd},
        {0x110e, -1, 0x11be}, {0x110f, -1, 0x11bf},
        {0x1110, -1, 0x11c0}, {0x1111, -1, 0x11c1},
        {0x1112, -1, 0x11c2}
    };

    private static AutomataX instance = null;
    /**
     * The current input class. Either HANGUL_MODE or a single non-Hangul kind bit.
     */
    int inputMode = HANGUL_MODE;
    /**
     * Each jamo slot holds a conjoining code or -1. The initial and medial slots store initial-
     * and medial-range codes, and the final slot stores a final-range code.
     */
    private int hanChosung = -1;    // 초성
    private int hanJungsung = -1;   // 중성
    private int hanJongsung = -1;   // 종성

    private StringBuffer composedBuffer = new StringBuffer();
        
    public AutomataX() 
    {
        reset();
    }
    
    /**
     * This replaces the shared instance returned by getInst() with a fresh automaton. It does not
     * reset the object it is called on.
     */
    public void init() {
        instance = new AutomataX();
    }
    
    static AutomataX getInst() {
        if (instance == null) {
            instance = new AutomataX();
        }
        return instance;
    }

    public String getComposedString() {
        return composedBuffer.toString();
    }
    
    /**
     * @brief 
     * 현재 오토마타에 조합중인 문자를 char 배열의 첫 칸에 넣는다.
     * @param[in/out] comp : 조합중인 문자를 넣을 char 배열
     * @return 
     * comp 에 문자가 기록되었으면 true, 아니면 false를 반환한다.
     * @throw 
     * 인자가 null인 경우 NullPointerException
     * 인자의 len이 0일 경우 IllegalArgumentException
     */
    public boolean getComposingChar(char[] comp) {
        boolean result = false;
        
        if (comp == null) {
            throw new NullPointerException();
        }
        if (comp.length == 0) {
            throw new IllegalArgumentException();
        }
        
        // Only the first element is written; any other elements of comp are left untouched.
        int composingCode = getComposingHangul();
        if (composingCode != UNDEFINED) {
            comp[0] = (char)composingCode;
            result = true;
        }
        
        return result;
    }
    
    /**
     * @brief 
     * 새로운 글자를 입력받는다.
     * 적은 글자는 오토마타로 전달되며 상황에 따라 composedBuffer 로
     * 추출된다.
     * @param[in] newCode : 입력할 글자의 토큰을 전달한다.
     */
    public boolean processAutomata(int kind, int newCode) {
        boolean result = true;

        // 0x7f is treated as backspace no matter what kind is passed.
        if (newCode == 0x7f) {
            // 백스페이스 처리
            int composeCode = getComposingHangul();
            // While a syllable is being composed, backspace discards the whole syllable at once,
            // not just its last jamo.
            if (composeCode != UNDEFINED) {
                // 지울 문자가 있다.
                reset();
            } else {
                // 조합중인 문자가 없다.
                int bufSize = composedBuffer.length();
                if (bufSize > 0) {
                    // composedBuffer의 마지막 문자를 지운다.
                    composedBuffer.deleteCharAt(bufSize - 1);
                } else {
                    // 역시 지울 문자가 없다.
                    result = false;
                }
            }
        } else { // 백스페이스가 아닌 경우
            
	        // A mode change only happens when the new kind shares no bit with the current mode.
	        // Leaving Hangul mode flushes the syllable in progress so it is not lost. Returning to
	        // Hangul needs no flush, because non-Hangul input is never held back as composing.
	        if ((inputMode & kind) == 0) {
	            if (inputMode == HANGUL_MODE) {
	                flushComposingCode();
                    inputMode = kind;
	            } else {
                    if ((kind & HANGUL_MODE) != 0) {
                        inputMode = HANGUL_MODE;
                    } else {
                        inputMode = kind;
                    }
	            }
	        }
	        
	        // This runs even when kind was not recognised by the mode switch above, so inputMode
	        // can already hold an unknown kind by the time the default case returns false.
	        switch(kind) {
	        // 조합의 대상이 아닌 char들은 그대로 composed buffer로 연결한다
	        case ENG_BIG:
	        case ENG_SMALL:
	        case NUMBER:
	        case SPECIAL:
	            composedBuffer.append((char)newCode);
	            break;
	        // With no medial yet, a consonant extends the initial, for example into a doubled
	        // initial. Once a medial exists, it extends the final instead. If extension fails, the
	        // current syllable is committed and the consonant starts a new one.
	        case HANGUL_JAUM:
	            // newCode는 자음코드여야 한다.
	            if (hanJungsung == UNDEFINED) {
	                // 초성 입력 순서
	                if (!composeChosung(newCode)) {
	                    // 현재글자 flush 후 다시 입력
	                    flushComposingCode();
	                    // After a flush all slots are empty, so composeChosung just stores the
	                    // code and cannot fail here.
	                    composeChosung(newCode);
	                }
	            } else {
	                // newCode로 종성을 갱신한다. A vowel without an initial takes no final.
	                if (hanChosung == UNDEFINED || !composeJongsung(newCode)) {
	                    // 현재글자 flush 후 다시 입력
	                    flushComposingCode();
	                    composeChosung(newCode);
	                }
	            }
	            break;
	        // With no final, a vowel extends the medial. If extension fails, the syllable is
	        // committed and the vowel starts alone. When a final exists, the final is moved onto
	        // the next syllable, so typing consonant, vowel, consonant, vowel yields two syllables
	        // rather than one with a stray vowel.
	        case HANGUL_MOUM:
	            // newCode는 모음코드여야 한다.
	            if (hanJongsung == UNDEFINED) {
	                // 중성 입력 순서
	                if (!composeJungsung(newCode)) {
	                    flushComposingCode();
	                    composeJungsung(newCode);
	                }
	            } else {
	                // newCode로 중성 입력과 함께 종성을 갱신하는 경우가 있다. (분리 flush)
	                // 종성을 분리한 두 자소를 담을 배열
	                int[] retCodes = new int[2];
	                // hanJongsung을 분리해서 retCodes에 두개의 코드를 넣는다.
	                if (retrieveCodesFromJongsung(hanJongsung, retCodes)) {
	                    // For a cluster final, only its first consonant stays with the current
	                    // syllable, and the second becomes the new initial. For example, a final
	                    // of 0x11aa, built from 0x1100 and 0x1109, leaves 0x11a8 behind and starts
	                    // the next syllable with 0x1109.
	                    if (retCodes[0] != UNDEFINED && retCodes[1] != UNDEFINED) {
	                        // 1. hanJongsung은 2개 글자로 만들어졌으므로 뒷글자를
	                        //    초성 + 중성으로 만들어준다.
	                        // 2. 그리고 앞글자는 한개 글자로 갖기 때문에 flush 해준다.
	                        hanJongsung = convertCode2Jongsung(retCodes[0]);
	                        flushComposingCode();
	                        composeChosung(retCodes[1]);
	                        composeJungsung(newCode);
	                    } else if (retCodes[0] != UNDEFINED && retCodes[1] == UNDEFINED) {
	                        // 기존의 종성을 떼어내 새 글자의 초성으로 만들고 (분리 flush)
	                        // 현재 입력으로 중성을 만든다.
	                        hanJongsung = UNDEFINED;
	                        flushComposingCode();
	                        composeChosung(retCodes[0]);
	                        composeJungsung(newCode);
	                    }
	                }
	            }
	            break;
	        // Unknown kinds return false before the debug print, leaving the composing state
	        // unchanged.
	        default:
	            // 다른 종류의 code가 들어왔을 때..
	            return false;
	        }
	        
	        printState();
        }
        
        return result;
    }
    
    // 디버깅용 오토마타 상태 표시 함수
    private void printState() {
    	System.out.println("QQQ printState() ...");
    	System.out.println("QQQ composedBuffer:" + composedBuffer.toString()
    			+ ", composing:" + (char)getComposingHangul());
    	System.out.println();
    }
    
    /**
     * @brief
     * 조합중인 글자를 reset한다.
     */
    private void reset() {
        hanChosung = UNDEFINED;
        hanJungsung = UNDEFINED;
        hanJongsung = UNDEFINED;
    }
    
    /**
     * @brief 
     * 현재 조합중인 글자가 유의미한 글자인지 확인하여 composedBuffer에 저장하지만
     * 이미 종료된 글이라서 조합의 대상으로 쓰일 수는 없는 글이다.
     * 관련 변수들은 reset()을 호출하여 초기화한다.
     */
    private void flushComposingCode() {
        // The code is read before reset() clears the slots that it is computed from.
        int curCode = getComposingHangul();
        reset();
        if (curCode != UNDEFINED) {
            composedBuffer.append((char)curCode);
        }
    }
    
    /**
     * @brief 
     * 현재 조합중인 글자를 합성해서 코드로 만들어준다.
     * @return 
     * 글자를 반환한다.
     */
    private int getComposingHangul() {
        // Returns -1 when nothing is being composed, or when a lone jamo has no entry in the
        // mapping switches. A final on its own is never rendered.
        int composed = UNDEFINED;
        
        if (hanChosung != UNDEFINED && hanJungsung != UNDEFINED) {
            // 초성과 중성이 모두 유의미한 값일 경우
            int choIndex = hanChosung - 0x1100;
            int jungIndex = hanJungsung - 0x1161;
            // Uses the standard Unicode syllable formula: 0xAC00 + (initial × 21 + medial) × 28 +
            // final, where the final index is the final code minus 0x11a7 (0 means no final). For
            // example, initial 0x1100, medial 0x1161 and final 0x11ab give 0xAC00 + 0 + 0 + 4 =
            // 0xAC04.
            composed = 0xac00 + (choIndex * 21 * 28) + (jungIndex * 28)
                        + ((hanJongsung == UNDEFINED) ? 0 : hanJongsung - 0x11a7);
        } else if (hanChosung != UNDEFINED) {
            // 초성만 유의미한 값일 경우
            composed = getChosungChar(hanChosung);
        } else if (hanJungsung != UNDEFINED) {
            composed = getJungsungChar(hanJungsung);
        }
        
        return composed;
    }
    
    /**
     * @brief 
     * code를 '초성'에서 '자음'으로 바꾼다.
     * @param[in] code : 초성의 코드
     * @return 자음 코드
     */
    private int getChosungChar(int code) {
        int result;
        
        switch(code)
        {
        case 0x1100: // g
            result = 0x3131;
            break;
        case 0x1101: // gg
            result = 0x3132;
            break;
        case 0x1102: // n
            result = 0x3134;
            break;
        case 0x1103: // d
            result = 0x3137;
            break;
        case 0x1104: // dd
            result = 0x3138;
            break;
        case 0x1105: // r
            result = 0x3139;
            break;
        case 0x1106: // m
            result = 0x3141;
            break;
        case 0x1107: // b
            result = 0x3142;
            break;
        case 0x1108: // bb
            result = 0x3143;
            break;
        case 0x1109: // s
            result = 0x3145;
            break;
        case 0x110a: // ss
            result = 0x3146;
            break;
        case 0x110b: // ng
            result = 0x3147;
            break;
        case 0x110c: // j
            result = 0x3148;
            break;
        case 0x110d: // jj
            result = 0x3149;
            break;
        case 0x110e: // ch
            result = 0x314a;
            break;
        case 0x110f: // k
            result = 0x314b;
            break;
        case 0x1110: // t
            result = 0x314c;
            break;
        case 0x1111: // p
            result = 0x314d;
            break;
        case 0x1112: // h
            result = 0x314e;
            break;
        default:
            result = UNDEFINED;
            break;
        }
        
        return result;
    }
    
    /**
     * @brief 
     * code를 '중성'에서 '모음'으로 바꾼다.
     * @param[in] code : 중성의 코드
     * @return 모음 코드
     */
    private int getJungsungChar(int code) {
        int result;
        
        switch(code) {
        case 0x1161:    // a
            result = 0x314f;
            break;
        case 0x1162:    // ae
            result = 0x3150;
            break;
        case 0x1163:    // ya
            result = 0x3151;
            break;
        case 0x1164:    // yae
            result = 0x3152;
            break;
        case 0x1165:    // eo
            result = 0x3153;
            break;
        case 0x1166:    // e
            result = 0x3154;
            break;
        case 0x1167:    // yeo 
            result = 0x3155;
            break;
        case 0x1168:    // ye
            result = 0x3156;
            break;
        case 0x1169:    // o
            result = 0x3157;
            break;
        case 0x116a:    // wa
            result = 0x3158;
            break;
        case 0x116b:    // wae
            result = 0x3159;
            break;
        case 0x116c:    // oe
            result = 0x315a;
            break;
        case 0x116d:    // yo
            result = 0x315b;
            break;
        case 0x116e:    // u
            result = 0x315c;
            break;
        case 0x116f:    // weo
            result = 0x315d;
            break;
        case 0x1170:    // we
            result = 0x315e;
            break;
        case 0x1171:    // wi
            result = 0x315f;
            break;
        case 0x1172:    // yu
            result = 0x3160;
            break;
        case 0x1173:    // eu
            result = 0x3161;
            break;
        case 0x1174:    // yi
            result = 0x3162;
            break;
        case 0x1175:    // i
            result = 0x3163;
            break;
        default:
            result = UNDEFINED;
            break;
        }
        
        return result;
    }

    /**
     * @brief 
     * code를 '종성'에서 '자음'으로 바꾼다.
     * @param[in] code : 종성의 코드
     * @return 자음 코드
     */
    private int getJongsungChar(int code) {
        int result;
        
        switch(code) {
        case 0x11a8:    // g
            result = 0x3131;
            break;
        case 0x11a9:    // kk
            result = 0x3132;
            break;
        case 0x11aa:    // gs
            result = 0x3133;
            break;
        case 0x11ab:    // n
            result = 0x3134;
            break;
        case 0x11ac:    // nj
            result = 0x3135;
            break;
        case 0x11ad:    // nh
            result = 0x3136;
            break;
        case 0x11ae:    // d
            result = 0x3137;
            break;
        case 0x11af:    // r
            result = 0x3139;
            break;
        case 0x11b0:    // rg
            result = 0x313a;
            break;
        case 0x11b1:    // rm
            result = 0x313b;
            break;
        case 0x11b2:    // rb
            result = 0x313c;
            break;
        case 0x11b3:    // rs
            result = 0x313d;
            break;
        case 0x11b4:    // rt
            result = 0x313e;
            break;
        case 0x11b5:    // rp
            result = 0x313f;
            break;
        case 0x11b6:    // rh
            result = 0x3140;
            break;
        case 0x11b7:    // m
            result = 0x3141;
            break;
        case 0x11b8:    // b
            result = 0x3142;
            break;
        case 0x11b9:    // bs
            result = 0x3144;
            break;
        case 0x11ba:    // s
            result = 0x3145;
            break;
        case 0x11bb:    // ss
            result = 0x3146;
            break;
        case 0x11bc:    // ng
            result = 0x3147;
            break;
        case 0x11bd:    // j
            result = 0x3148;
            break;
        case 0x11be:    // ch
            result = 0x314a;
            break;
        case 0x11bf:    // k
            result = 0x314b;
            break;
        case 0x11c0:    // t
            result = 0x314c;
            break;
        case 0x11c1:    // p
            result = 0x314d;
            break;
        case 0x11c2:    // h
            result = 0x314e;
            break;
        default:
            result = UNDEFINED;
            break;
        }
        
        return result;
    }

    /**
     * @brief 
     * 새로운 자음입력으로 초성코드, 즉 hanChosung를 갱신한다.
     * 
     * @param[in] code : '자음'의 유니코드
     * @return 
     * '초성'코드로 변환되어 hanChosung에 갱신되었다면 true, 아니면 false
     */
    private boolean composeChosung(int code) {
        boolean result;
        
        if (hanChosung == UNDEFINED) {
            hanChosung = code;
            result = true;
        } else {
            // newCode로 초성을 갱신한다.
            int newCode = getComposedChosung(hanChosung, code);
            if (newCode != UNDEFINED) {
                hanChosung = newCode;
                result = true;
            } else {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * @brief 
     * 초성코드를 두개 결합해서 하나의 초성코드로 만들어준다.
     * @param[in] chosung1 : 기존의 초성코드
     * @param[in] chosung2 : chosung1 뒤에 접속할 초성코드
     * @return 
     * 초성 1과 초성 2로 조합된 새로운 초성글자가 있으면 그 초성코드를 반환,
     * 아니면 UNDEFINED를 반환한다.
     */
    private int getComposedChosung(int chosung1, int chosung2) {
        int result;
        
        for (int index = 0; index < hanChosungTable.length; index++) {
            if (hanChosungTable[index][0] == chosung1 && hanChosungTable[index][1] == chosung2) {
                result = hanChosungTable[index][2];
                return result;
            }
        }
        
        result = UNDEFINED;
        return result;
    }
    
    /**
     * The first consonant becomes a single final; one with no final form returns false. Extending
     * works only from a single final; a cluster cannot grow further and returns false.
     */
    private boolean composeJongsung(int code) {
        boolean result = true;
        
        if (hanJongsung == UNDEFINED) {
            hanJongsung = convertCode2Jongsung(code);
            result = hanJongsung != UNDEFINED;
        } else {
            // newCode로 종성을 갱신한다.
            int curJongCode = convertJongsung2Code(hanJongsung);
            if (curJongCode == UNDEFINED) {
                result = false;
            } else {
                int newCode = getComposedJongsung(curJongCode, code);
                if (newCode != UNDEFINED) {
                    hanJongsung = newCode;
                } else {
                    result = false;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Only rows whose second column is -1 are matched, so the result is always a single final.
     */
    private int convertCode2Jongsung(int code) {
        int result = UNDEFINED;
        
        for (int index = 0; index < hanJongsungTable.length; index++) {
            if (hanJongsungTable[index][0] == code && hanJongsungTable[index][1] == UNDEFINED) {
                result = hanJongsungTable[index][2];
                break;
            }
        }
        
        return result;
    }
    
    /**
     * @brief 
     * 홑받침 종성코드를 자음(초성)코드로 바꿔준다.
     * @param jongsungCode : 종성코드
     * @return  종성에 해당하는 초성코드, 데이터베이스(hanJongsungTable)에 결과가 없는 경우
     *          UNDEFINED 를 반환한다.
     */
    private int convertJongsung2Code(int jongsungCode) {
        int result = UNDEFINED;
        
        for (int index = 0; index < hanJongsungTable.length; index++) {
            if (hanJongsungTable[index][2] == jongsungCode && hanJongsungTable[index][1] == UNDEFINED) {
                result = hanJongsungTable[index][0];
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Both arguments are initial-range consonants. The result is a final-range cluster code, or
     * -1.
     */
    private int getComposedJongsung(int code1, int code2) {
        int result;
        
        for (int index = 0; index < hanJongsungTable.length; index++) {
            if (hanJongsungTable[index][0] == code1 && hanJongsungTable[index][1] == code2) {
                result = hanJongsungTable[index][2];
                return result;
            }
        }
        
        result = UNDEFINED;
        return result;
    }
    
    /**
     * @brief
     * 종성문자만 들어있는 jongCode를 자음코드두개로 분해해서 
     * hanJongsungTable에서 찾은 자소코드를 retCodes에 넣어준다.
     * @param[in] jongCode : 자소문자열을 포함하고 있는 jongsung 코드
     * @param[in/out] retCodes : 찾은 자소를 넣을 코드배열(길이 2짜리)
     * @return
     * 배열에 자소를 아무거나 하나라도 채워넣었으면 true, 
     * hanJongsungTable에서 아무것도 찾지 못했으면 false를 반환
     */
    private boolean retrieveCodesFromJongsung(int jongCode, int[] retCodes) {
        // Finds the row that produced jongCode. For a single final, retCodes[1] is -1. retCodes
        // must have at least 2 elements.
        boolean result = true;
        
        for (int index = 0; index < hanJongsungTable.length; index++) {
            if (hanJongsungTable[index][2] == jongCode) {
                retCodes[0] = hanJongsungTable[index][0];
                retCodes[1] = hanJongsungTable[index][1];
                return result;
            }
        }
        
        result = false;
        return result;
    }
    
    /**
     * The first vowel is stored as given with no table check. A second vowel must form a compound
     * listed in hanJungsungTable, or the call returns false.
     */
    private boolean composeJungsung(int code) {
        boolean result = true;

        if (hanJungsung == UNDEFINED) {
            hanJungsung = code;
        } else {
            // newCode로 중성을 갱신한다.
            int newJungsung = getComposedJungsung(hanJungsung, code);
            if (newJungsung != UNDEFINED) {
                hanJungsung = newJungsung;
            } else {
                result = false;
            }
        }
        
        return result;
    }
    
    /**
     * @brief 
     * 두개의 중성을 합성해서 새로운 중성을 반환한다.
     * 
     * @param code1 : 첫번째 중성
     * @param code2 : code1 뒤에 합성될 중성
     * @return 
     * 두개의 중성으로 합성되는 중성이 나오면 해당하는 중성 코드 반환,
     * 아니면 UNDEFINED 반환
     */
    private int getComposedJungsung(int code1, int code2) {
        int result;
        
        for (int index = 0; index < hanJungsungTable.length; index++) {
            if (hanJungsungTable[index][0] == code1 && hanJungsungTable[index][1] == code2) {
                result = hanJungsungTable[index][2];
                return result;
            }
        }
        
        result = UNDEFINED;
        return result;
    }
}
