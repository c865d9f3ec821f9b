/*
 * Holds one infrared type's name together with a sort character, and is serializable so it can be
 * passed along as a whole.
 */
package com.brameria.smartaircondition.mainc_communicationlist.been;

import java.io.Serializable;

public class AddDeviceinfraTypeBeen implements Serializable {

    private static final long serialVersionUID = 4659128874210982739L;
    private String infratype_name;
	private String sortChar;

	public String getSortChar()
	{
		return sortChar;
	}
	public void setSortChar(String sortChar)
	{
		this.sortChar=sortChar;
	}
	public String getInfratype_name() {
		return infratype_name;
	}


	public void setInfratype_name(String infratype_name) {
		this.infratype_name = infratype_name;
	}


	@Override
	public String toString() {
		// Only the name appears in the text; sortChar is left out.
		return "AddDeviceinfraTypeBeen [infratype_name=" + infratype_name
				+  "]";
	}

    

}
