/*
 * Device type constants, with NO_DEFINE_TYPE first so that its ordinal is 0.
 */
package com.selvalix.unityadapt;

public enum DeviceType
{
	NO_DEFINE_TYPE,
	ASTRA_TYPE,
	ASTRA_S_TYPE,
	ASTRA_PRO_TYPE,
	ASTRA_PRO_S_TYPE
}
