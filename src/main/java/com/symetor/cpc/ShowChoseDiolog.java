package com.symetor.cpc;

/**
 * A choice dialog; SignSealUtils keeps a field of this type and never uses it, so it has no members.
 */
public class ShowChoseDiolog {
}
