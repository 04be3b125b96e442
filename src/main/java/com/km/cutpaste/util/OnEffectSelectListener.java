package com.km.cutpaste.util;

/**
 * Callback of the effect menu built by EffectMenuBuilder: receives the drawable id of the chosen
 * effect.
 */
public interface OnEffectSelectListener {
	void onEffectSelected(int effectId);
}
