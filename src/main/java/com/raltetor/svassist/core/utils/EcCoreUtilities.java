package com.raltetor.svassist.core.utils;

public class EcCoreUtilities {
}
