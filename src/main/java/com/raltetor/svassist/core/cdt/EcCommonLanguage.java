package com.raltetor.svassist.core.cdt;

public class EcCommonLanguage {
}
