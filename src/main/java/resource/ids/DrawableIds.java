/*
 * Declares two public static integer constants, idFirst and idSecond, with consecutive values.
 */
package resource.ids;

public abstract class DrawableIds { 
    
    public static final int idFirst = 2131492919;
        
    public static final int idSecond = 2131492920;    
    
}
