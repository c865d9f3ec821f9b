/*
 * Base model for sorted lists, with equality and hashing keyed only on name; sortChar plays no
 * part.
 */
package com.brameria.smartaircondition.home.sort.bean;

public abstract class BaseModel 
{
    public String name;
    /** 姓名的拼音首字母 **/
    public String sortChar;
    
    @Override  
    public boolean equals(Object o) 
    {  
        if (!(o instanceof BaseModel)) return false;
        BaseModel bm = (BaseModel) o;  
        // Two null names count as equal.
        return name == null ? bm.name == null : name.equals(bm.name);  
    }

    @Override
    public int hashCode()
    {
        return name == null ? 0 : name.hashCode();
    }
}
