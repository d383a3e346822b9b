/*
 * Turns per-bit detector output from two channels into sliding matrices of readings and energies,
 * and decides when a stable code has appeared. fillBit writes bit j of the newest row for both
 * channels from native output, and updates a running integral per bit. shiftReading moves every
 * row up one slot so the last row can be refilled. compareMatrix looks first for repeated matching
 * readings, then for integrals above the energy threshold, and maps the chosen bit pattern through
 * getValueNative, keeping only values found in codes. Decode is a separate whole-signal path
 * checked against uscodes. setFloatSignal1/2 must be called before fillBit, and codes and uscodes
 * must be sorted ascending for Arrays.binarySearch.
 */
package eu.jalvirix.hiengage.proximity.hiengageintegrated;

import android.util.Log;

import java.util.Arrays;

class Decoder {
    /**
     * Per-bit running sums of the energy samples over a window of about N_INTEGRAL_TIME rows.
     * Their signs give the bits in getCodeFromIntegral.
     */
    private int[] integral1;
    private int[] integral2;
    byte[] code1;
    byte[] code2;
    /**
     * log1 becomes true once fillBit reaches the last bit, and log2 once bit 0 is filled after
     * that, meaning one full pass plus the start of the next. Nothing here resets either flag.
     */
    boolean log1;
    boolean log2;
    private byte[] code;
    private String method;
    /**
     * NUMBER_OF_READINGS rows of NBIT values per channel, with the newest row last. A value of -1
     * marks an unfilled cell.
     */
    private byte[][] reading1;
    private byte[][] reading2;
    private float energyLevel;
    private boolean found;
    private boolean truevalue;
    /**
     * Sorted lists of accepted results: codes for getValue and uscodes for Decode.
     */
    private int[] codes;
    private int[] uscodes;
    /**
     * Counted up by the caller through incReadings. compareMatrix accepts a repeated reading only
     * once this reaches NUMBER_OF_READINGS.
     */
    private int readings;
    private String codeValue;
    private short[] signal;
    private short[] signal1;
    private short[] signal2;
    /**
     * Decode writes only the first LARGFINAN*8 entries, scaled from signal.
     */
    private float[] floatsignal;
    private float[] floatsignal1;
    private float[] floatsignal2;
    private short[] scode;
    /**
     * Both counts are measured in whole code frames and are computed in the constructor.
     */
    int N_TIME_CONSTANTS;
    int N_INTEGRAL_TIME;
    private short[][] energy1;
    private short[][] energy2;
    /**
     * Sized to the larger window so both meanEnergy and the integral update can index back far
     * enough.
     */
    int ENERGY_MATRIX_ROW;
    /**
     * Absolute energy totals from meanEnergy; compareMatrix compares them to pick a channel.
     */
    private int em1;
    private int em2;

    Decoder(int[] cod, int[] uscod) {
        log1 = false;
        log2 = false;
        code = new byte[ConstantsDecoder.NBIT];
        method = "Singolo";
        reading1 = new byte[ConstantsDecoder.NUMBER_OF_READINGS][ConstantsDecoder.NBIT];
        reading2 = new byte[ConstantsDecoder.NUMBER_OF_READINGS][ConstantsDecoder.NBIT];
        integral1 = new int[ConstantsDecoder.NBIT];
        integral2 = new int[ConstantsDecoder.NBIT];
        energyLevel = ConstantsDecoder.FIRST_ENERGY_LEVEL;
        found = false;
        truevalue = false;
        codeValue = "";
        em1 = 0;
        em2 = 0;
        code1 = new byte[ConstantsDecoder.NBIT];
        code2 = new byte[ConstantsDecoder.NBIT];

        floatsignal = new float[ConstantsDecoder.LARGFINAN * 16];
        signal = new short[ConstantsDecoder.LARGFINAN * 8];
        signal1 = new short[ConstantsDecoder.LARGFINAN * 2];
        signal2 = new short[ConstantsDecoder.LARGFINAN * 2];
        floatsignal1 = new float[ConstantsDecoder.LARGFINAN * 2];
        floatsignal2 = new float[ConstantsDecoder.LARGFINAN * 2];

        scode = new short[ConstantsDecoder.NBIT];
        // A frame lasts LF*NBIT samples, divided by FC to give its time. For example, with LF*NBIT
        // of 4410 and FC of 44100, t2sam is 0.1, so a TIME_CONSTANT of 1.0 gives 10 frames.
        float tsamples = (float) ConstantsDecoder.LF * ConstantsDecoder.NBIT;
        float t2sam = tsamples / ConstantsDecoder.FC;
        N_TIME_CONSTANTS = Math.round(ConstantsDecoder.TIME_CONSTANT / t2sam);
        N_INTEGRAL_TIME = Math.round(ConstantsDecoder.INTEGRATION_TIME / t2sam);
        System.out.println("N " + N_TIME_CONSTANTS + " " + N_INTEGRAL_TIME);
        ENERGY_MATRIX_ROW = Math.max(N_INTEGRAL_TIME, N_TIME_CONSTANTS);
        energy1 = new short[ENERGY_MATRIX_ROW][ConstantsDecoder.NBIT];
        energy2 = new short[ENERGY_MATRIX_ROW][ConstantsDecoder.NBIT];
        codes = cod;
        uscodes = uscod;

        energyLevel = ConstantsDecoder.FIRST_ENERGY_LEVEL;

        readings = 0;
        // Starting at -1 makes checkDifference return Integer.MAX_VALUE, so rows that were never
        // filled can never count as matches.
        for (int i = 0; i < ConstantsDecoder.NUMBER_OF_READINGS; i++)
            for (int j = 0; j < ConstantsDecoder.NBIT; j++) {
                reading1[i][j] = -1;
                reading2[i][j] = -1;
            }
        for (int i = 0; i < N_TIME_CONSTANTS; i++)
            for (int j = 0; j < ConstantsDecoder.NBIT; j++) {
                energy1[i][j] = 0;
                energy2[i][j] = 0;
            }
        for (int i = 0; i < ConstantsDecoder.NBIT; i++) {
            integral1[i] = 0;
            integral2[i] = 0;
        }
    }

    String getCodeValue() {
        return codeValue;
    }

    void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    short[] getSignal1() {
        return signal1;
    }

    void setSignal1(short[] signal1) {
        this.signal1 = signal1;
    }

    short[] getSignal2() {
        return signal2;
    }

    void setSignal2(short[] signal2) {
        this.signal2 = signal2;
    }

    int getReadings() {
        return readings;
    }

    void setReadings(int readings) {
        this.readings = readings;
    }

    void incReadings() {
        readings++;
    }

    byte[] getCode() {
        return code;
    }

    void setCode(byte[] code) {
        this.code = code;
    }

    byte[][] getReading1() {
        return reading1;
    }

    void setReading1(byte[][] reading1) {
        this.reading1 = reading1;
    }

    byte[][] getReading2() {
        return reading2;
    }

    void setReading2(byte[][] reading2) {
        this.reading2 = reading2;
    }

    boolean isFound() {
        return found;
    }

    void setFound(boolean found) {
        this.found = found;
    }

    short[] getSignal() {
        return signal;
    }

    void setSignal(short[] signal) {
        this.signal = signal;
    }

    /**
     * Row i+1 is copied into row i and row 0 is dropped. The last row keeps its old values until
     * fillBit overwrites it bit by bit. The integrals are not touched here.
     */
    void shiftReading() {
        int ik;
        for (int im = 0; im < ConstantsDecoder.NUMBER_OF_READINGS - 1; im++) {
            for (ik = 0; ik < ConstantsDecoder.NBIT; ik++) {
                reading1[im][ik] = reading1[im + 1][ik];
                reading2[im][ik] = reading2[im + 1][ik];
            }
        }
        for (int im = 0; im < ENERGY_MATRIX_ROW - 1; im++) {
            for (ik = 0; ik < ConstantsDecoder.NBIT; ik++) {
                energy1[im][ik] = energy1[im + 1][ik];
                energy2[im][ik] = energy2[im + 1][ik];
            }
        }
    }

    /**
     * Returns ten times the mean per-cell energy of the stronger channel. For example, em of 4000
     * with N_TIME_CONSTANTS 10 and NBIT 16 divides by 16, giving 250.
     */
    int compareMatrix() {
        int k, ru1, ru2, diff;
        found = false;
        boolean maybeFoundSingle = false;
        boolean maybeFoundIntegral = false;
        boolean foundIntegral1 = false;
        boolean foundIntegral2 = false;
        boolean foundSingle1 = false;
        boolean foundSingle2 = false;
        foundIntegral1 = checkIntegralForEnergyLevel(integral1);
        foundIntegral2 = checkIntegralForEnergyLevel(integral2);
        em1 = meanEnergy(energy1);
        em2 = meanEnergy(energy2);
        ru1 = 0;
        ru2 = 0;
        // Index of the newest row, which every earlier row is compared against.
        int ie = ConstantsDecoder.NUMBER_OF_READINGS - 1;
        // Count how many earlier readings match the latest one on each channel
        for (k = ie - 1; k >= 0 && !foundSingle1 && !foundSingle2 && !ConstantsDecoder.ONLY_INTEGRAL; k--)
        {
            diff = checkDifference(reading1[ie], reading1[k]);
            // For 0/1 bits the squared difference is the number of differing bits, so KR is a
            // tolerance in bits.
            if (diff < ConstantsDecoder.KR)
                ru1++;
            // A match needs N_OF_ROWS_SAME_VALUE - 1 earlier rows, because the newest row counts
            // as one. With 3, two earlier rows must match.
            if (readings >= ConstantsDecoder.NUMBER_OF_READINGS)
                if (ru1 == ConstantsDecoder.N_OF_ROWS_SAME_VALUE - 1) {
                    Log.d(ConstantsDecoder.LOGTAG, "Decoder.compareMatrix() ru1 " + ru1);
                    // This keeps the row array itself, not a copy, so later fillBit writes to the
                    // last row also change code1 and code.
                    code1 = reading1[ie];
                    foundSingle1 = true;
                }

            diff = checkDifference(reading2[ie], reading2[k]);
            if (diff < ConstantsDecoder.KR)
                ru2++;
            if (readings >= ConstantsDecoder.NUMBER_OF_READINGS)
                if (ru2 == ConstantsDecoder.N_OF_ROWS_SAME_VALUE - 1) {
                    Log.d(ConstantsDecoder.LOGTAG, "Decoder.compareMatrix() ru2 " + ru2);
                    code2 = reading2[ie];
                    foundSingle2 = true;
                }
        }
        // Single-reading matches take priority over the integral method. When both channels match,
        // the one with more energy wins, and a tie goes to channel 2.
        if (foundSingle1 && foundSingle2) {
            Log.d(ConstantsDecoder.LOGTAG, "Decoder.compareMatrix() found single1 e 2");
            maybeFoundSingle = true;
            if (em1 > em2)
                code = code1;
            else
                code = code2;
            method = "SINGOLO";
        } else if (foundSingle1) {
            Log.d(ConstantsDecoder.LOGTAG, "Decoder.compareMatrix() found single1");
            maybeFoundSingle = true;
            code = code1;
            method = "SINGOLO";
        } else if (foundSingle2) {
            Log.d(ConstantsDecoder.LOGTAG, "Decoder.compareMatrix() found single2");
            maybeFoundSingle = true;
            code = code2;
            method = "SINGOLO";
        } else if (ConstantsDecoder.INTEGRAL && foundIntegral1 && foundIntegral2) {
            Log.d(ConstantsDecoder.LOGTAG, "Decoder.compareMatrix() metodo integrale 1 e 2");
            maybeFoundIntegral = true;
            // compareIntegral12 picks channel 1 only when its total magnitude is strictly larger.
            if (compareIntegral12())
                code = getCodeFromIntegral(integral1);
            else
                code = getCodeFromIntegral(integral2);
            method = "INTEGRALE";
        } else if (ConstantsDecoder.INTEGRAL && foundIntegral1) {
            Log.d(ConstantsDecoder.LOGTAG, "Decoder.compareMatrix() metodo integrale 1");
            maybeFoundIntegral = true;
            code = getCodeFromIntegral(integral1);
            method = "INTEGRALE";
        } else if (ConstantsDecoder.INTEGRAL && foundIntegral2) {
            Log.d(ConstantsDecoder.LOGTAG, "Decoder.compareMatrix() metodo integrale 2");
            maybeFoundIntegral = true;
            code = getCodeFromIntegral(integral2);
            method = "INTEGRALE";
        }

        // found was cleared at the start, so it stays true only when getValue gives a positive
        // accepted value; codeValue keeps its last value otherwise.
        if ((maybeFoundSingle || maybeFoundIntegral)) {
            int value = getValue();
            if (value > 0) {
                found = true;
                codeValue = "w" + Integer.toString(value);
            }
        }
        int max;
        if (em1 >= em2)
            max = em1;
        else
            max = em2;
        return (Math.round(max / (0.1f * N_TIME_CONSTANTS * ConstantsDecoder.NBIT)));
    }

    /**
     * Each bit column is summed over the last N_TIME_CONSTANTS rows, then the absolute values of
     * those column sums are added. Column sums of 5 and -3 give 8, so signs cancel across time but
     * not across bits. No averaging is done.
     */
    private int meanEnergy(short[][] energy) {
        int sum[] = new int[ConstantsDecoder.NBIT];
        for (int j = 0; j < ConstantsDecoder.NBIT; j++)
            sum[j] = 0;
        for (int i = 0; i < ConstantsDecoder.NBIT; i++) {
            for (int k = ENERGY_MATRIX_ROW - 1; k >= ENERGY_MATRIX_ROW - N_TIME_CONSTANTS; k--) {
                sum[i] += energy[k][i];
            }
        }
        int sumk = 0;
        for (int j = 0; j < ConstantsDecoder.NBIT; j++) {
            if (sum[j] < 0)
                sumk -= sum[j];
            else
                sumk += sum[j];
        }
        return sumk;
    }

    /**
     * Compares the sums of absolute integrals of the two channels.
     */
    private boolean compareIntegral12() {
        int s1 = 0;
        int s2 = 0;
        for (int i = 0; i < ConstantsDecoder.NBIT; i++) {
            if (integral1[i] >= 0)
                s1 += integral1[i];
            else
                s1 += integral1[i] * (-1);
            if (integral2[i] >= 0)
                s2 += integral2[i];
            else
                s2 += integral2[i] * (-1);
        }
        return (s1 > s2);
    }

    /**
     * Negative sums become 0, while zero or positive sums become 1. The byte[] overload of log has
     * an empty body.
     */
    private byte[] getCodeFromIntegral(int[] integral) {
        byte[] code = new byte[ConstantsDecoder.NBIT];
        for (int i = 0; i < ConstantsDecoder.NBIT; i++) {
            if (integral[i] < 0)
                code[i] = 0;
            else
                code[i] = 1;
        }
        log("Decoder.getCodeFromIntegral  ", code);
        return code;
    }

    private int signum(int v) {
        return (v > 0 ? 1 : (v < 0 ? -1 : 0));
    }

    /**
     * Every bit's integral must be strictly beyond energyLevel in magnitude, and a zero never
     * counts. With energyLevel 100, a single entry of 90 makes the result false.
     */
    private boolean checkIntegralForEnergyLevel(int[] integral) {
        int check = 0;
        for (int i = 0; i < ConstantsDecoder.NBIT; i++) {
            if (integral[i] > 0 && integral[i] > energyLevel)
                check++;
            if (integral[i] < 0 && integral[i] < -energyLevel)
                check++;
        }
        return (check == ConstantsDecoder.NBIT);
    }

    /**
     * Returns the sum of squared differences. If either array holds a negative value, it returns
     * Integer.MAX_VALUE so the comparison against KR fails. codeB must be at least as long as
     * codeA.
     */
    private int checkDifference(byte[] codeA, byte[] codeB) {
        int check = 0;
        for (int i = 0; i < codeA.length; i++) {
            if (codeA[i] < 0 || codeB[i] < 0) {
                check = Integer.MAX_VALUE;
                break;
            }
            int diff = codeA[i] - codeB[i];
            check += (diff * diff);
        }
        return check;
    }

    /**
     * Any value other than 0 or 1, such as an unfilled -1, gives -1 before the native call. The
     * native result is then kept only if it is in codes.
     */
    int getValue() {
        for (int i = 0; i < ConstantsDecoder.NBIT; i++) {
            if (code[i] == 1)
                scode[i] = 1;
            else if (code[i] == 0)
                scode[i] = 0;
            else return -1;
        }
        int result = getValueNative(scode, ConstantsDecoder.NBIT);
        if (Arrays.binarySearch(codes, result) < 0)
            result = -1;
        return result;
    }

    void log(String title, byte[] ab2) {
    }

    /**
     * Builds a space-separated list of the values and sends it to the debug log.
     */
    void log(String title, short[] ab2) {
        String s = "";
        for (int j = 0; j < ab2.length; j++)
            s += " " + ab2[j];
        Log.d(ConstantsDecoder.LOGTAG, title + s);
    }

    void log(String title, int[] ab2) {
        String s = "";
        for (int j = 0; j < ab2.length; j++)
            s += " " + ab2[j];
        Log.d(ConstantsDecoder.LOGTAG, title + s);
    }

    /**
     * Only entries 0 to 3 of the native result are used: the reading and energy for channel 1,
     * then for channel 2.
     */
    void fillBit(int j) {
        int ROWS = ConstantsDecoder.NUMBER_OF_READINGS;
        short signals[] = fillBitNative12FloatInput(floatsignal1, floatsignal2, ConstantsDecoder.LARGFINAN, ConstantsDecoder.KD);
        reading1[ROWS - 1][j] = (byte) (signals[0]);
        // Adds the new energy sample and subtracts the one stored at row ENERGY_MATRIX_ROW -
        // N_INTEGRAL_TIME, so the sum slides instead of growing.
        integral1[j] = integral1[j] + signals[1] - energy1[ENERGY_MATRIX_ROW - N_INTEGRAL_TIME][j];
        energy1[ENERGY_MATRIX_ROW - 1][j] = signals[1];
        if (j == ConstantsDecoder.NBIT - 1) log1 = true;
        if (j == 0 && log1) log2 = true;
        reading2[ROWS - 1][j] = (byte) (signals[2]);
        integral2[j] = integral2[j] + signals[3] - energy2[ENERGY_MATRIX_ROW - N_INTEGRAL_TIME][j];
        energy2[ENERGY_MATRIX_ROW - 1][j] = signals[3];
    }

    /**
     * Returns "a" plus the native result when that result is non-negative and found in uscodes,
     * and "" otherwise. found is only ever set here, never cleared.
     */
    String Decode(int BitCode, int fmax, float S1, float S2) {
        String s = "";
        // Dividing by 32768 maps 16-bit samples into the range -1 to 1.
        for (int i = 0; i < ConstantsDecoder.LARGFINAN * 8; i++)
            floatsignal[i] = signal[i] / 32768.0f;

        int retValInt = decodeAudioFunction(signal, floatsignal, BitCode, fmax, S1, S2);
        if (retValInt < 0)
            s = "";
        else if (Arrays.binarySearch(uscodes, retValInt) < 0)
            s = "";
        else {
            setFound(true);
            truevalue = true;
            s = "a" + Integer.toString(retValInt);
        }
        return s;
    }

    public int[] getIntegral1() {
        return integral1;
    }

    void setIntegral1(int[] integral1) {
        this.integral1 = integral1;
    }

    int[] getIntegral2() {
        return integral2;
    }

    void setIntegral2(int[] integral2) {
        this.integral2 = integral2;
    }

    short[][] getEnergy1() {
        return energy1;
    }

    void setEnergy1(short[][] energy1) {
        this.energy1 = energy1;
    }

    short[][] getEnergy2() {
        return energy2;
    }

    void setEnergy2(short[][] energy2) {
        this.energy2 = energy2;
    }

    String getMethod() {
        return method;
    }

    void setMethod(String method) {
        this.method = method;
    }

    native int getValueNative(short[] code, int length);

    native short fillBitNative(short[] signal1, int length);

    native short[] fillBitNative12(short[] signal1, short[] signal2, int length, float kd);

    native short[] fillBitNative12FloatInput(float[] floatsignal1, float[] floatsignal2, int length, float kd);

    native int decodeAudioFunction(short[] signal, float[] floatsignal, int length, int fmax, float S1, float S2);

    native short[] fillBitNative12withDelay(short[] signal1, short[] signal2, short[] signal1before, short[] signal2before, short reading, float kd, int NBIT);

    /**
     * s must hold at least LARGFINAN samples. Only the first half of each float array is written.
     */
    public void setFloatSignal1(short[] s)
    {
        for (int k=0;k<ConstantsDecoder.LARGFINAN;k++)
            floatsignal1[k]=s[k]/32768.0f;
    }
    public void setFloatSignal2(short[] s)
    {
        for (int k=0;k<ConstantsDecoder.LARGFINAN;k++)
            floatsignal2[k]=s[k]/32768.0f;
    }
}
