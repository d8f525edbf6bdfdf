/*
 * Defines serial-port configuration and control codes, all routed through one control method that
 * takes a code, an input object and an output object.
 */
package org.welrerio.msf.io;

import java.io.IOException;

public interface Serial {
    /* Control codes */
    int BAUDRATE = 1;
    int DATABIT = 2;
    int PARITYBIT = 3;
    int STOPBIT = 4;

    /* Databit */
    int DATABIT_8 = 8;
    int DATABIT_7 = 7;
    int DATABIT_6 = 6;
    int DATABIT_5 = 5;

    /* Parity */
    int NOPARITY = 0;
    int ODDPARITY = 1;
    int EVENPARITY = 2;
    int MARKPARITY = 3;
    int SPACEPARITY = 4;

    /* Stop bit */
    int ONESTOPBIT = 0;
    int ONE5STOPBITS = 1;
    int TWOSTOPBITS = 2;

    /**
     * Define control.
     */
    int SET_PORT_STATUS = 1;
    int GET_PORT_STATUS = 2;
    int SET_PIN_STATUS = 3;
    int GET_PIN_STATUS = 4;

    /**
     * Port status.
     */
    int DTR = 5;
    int RTS = 6;

    /**
     * Pin status.
     */
    int CTS = 1;
    /**
     * Values overlap across groups, e.g. CTS, BAUDRATE and SET_PORT_STATUS are all 1, so a value
     * means something only together with its control code.
     */
    int DSR = 2;
    int RI = 3;
    int CD = 4;

    /**
     * User defined commands.
     */
    int SET_USERCMD = 0xFF;

    int control(int control, Object param, Object ret) throws IOException;
}
