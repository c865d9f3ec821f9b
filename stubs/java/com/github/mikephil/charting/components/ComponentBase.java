/* Stand-in for the chart library's component base (com.github.mikephil.charting.components.ComponentBase): whether a part of the chart is drawn. */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
