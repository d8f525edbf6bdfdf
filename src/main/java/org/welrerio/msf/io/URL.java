/*
 * Resolves a string to a Socket through ConnectionFactory, turning any IOException from the lookup
 * into a SchemeNotFoundException that names the string.
 */
package org.welrerio.msf.io;

import com.telteza.io.ConnectionFactory;

import java.io.IOException;

public class URL {

    public URL(){
    }

    public static Socket find(String s) throws SchemeNotFoundException{
        try{
            return ConnectionFactory.findScheme(s);
        }
        catch(java.io.IOException ex){
            throw new SchemeNotFoundException("can't find socket for "+s);
        }
    }

}
