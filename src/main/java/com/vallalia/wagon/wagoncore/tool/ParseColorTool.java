/*
 * Expands short hex color strings to full length by doubling every character after the first.
 */
package com.vallalia.wagon.wagoncore.tool;

public class ParseColorTool
{
    public static String parseColor( String color )
    {
        StringBuilder stringBuilder = new StringBuilder();

        // Four characters, e.g. "#abc", become "#aabbcc". The first character is copied once and
        // is not checked.
        if ( color.length() == 4 )
        {
            stringBuilder.append( color.charAt( 0 ) );
            stringBuilder.append( color.charAt( 1 ) );
            stringBuilder.append( color.charAt( 1 ) );
            stringBuilder.append( color.charAt( 2 ) );
            stringBuilder.append( color.charAt( 2 ) );
            stringBuilder.append( color.charAt( 3 ) );
            stringBuilder.append( color.charAt( 3 ) );

            color = stringBuilder.toString();
        }
        else if ( color.length() == 5 )
        {
            // Five characters, e.g. "#abcd", become "#aabbccdd". Any other length, including
            // full-length colors, is returned unchanged, and a null color throws from length().
            stringBuilder.append( color.charAt( 0 ) );
            stringBuilder.append( color.charAt( 1 ) );
            stringBuilder.append( color.charAt( 1 ) );
            stringBuilder.append( color.charAt( 2 ) );
            stringBuilder.append( color.charAt( 2 ) );
            stringBuilder.append( color.charAt( 3 ) );
            stringBuilder.append( color.charAt( 3 ) );
            stringBuilder.append( color.charAt( 4 ) );
            stringBuilder.append( color.charAt( 4 ) );

            color = stringBuilder.toString();
        }

        return color;
    }
}
