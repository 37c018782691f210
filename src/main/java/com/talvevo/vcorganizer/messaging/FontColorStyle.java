/*
 * Holds an optional font family and color and renders them as a CSS-like declaration string;
 * rawStyle is kept alongside but is not used in that rendering.
 */
package com.talvevo.vcorganizer.messaging;

public class FontColorStyle {              
    private String fontFamily = null;
    private String color = null;
    
    String rawStyle = null;

    @Override
    public String toString() {
        // Family only gives "font-family:Arial", both give "font-family:Arial; color:red", neither
        // gives the literal "font-family:null", and color only falls through to "color:red".
        if(fontFamily != null && color == null)
            return "font-family:" + fontFamily;
        else if(fontFamily != null && color != null)
            return "font-family:" + fontFamily + "; color:" + color;
        else if(fontFamily == null && color == null)
            return "font-family:null";
        
        return "color:" + color;
    }
}
