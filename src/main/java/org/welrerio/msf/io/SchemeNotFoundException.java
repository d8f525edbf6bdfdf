/*
 * IOException subtype that URL.find throws when no socket can be found.
 */
package org.welrerio.msf.io;

import java.io.IOException;

public class SchemeNotFoundException extends IOException{ 
    public SchemeNotFoundException(){
        super();
    }
    public SchemeNotFoundException(String s){
        super(s);
    }

}
