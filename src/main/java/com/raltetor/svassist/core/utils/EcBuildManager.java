package com.raltetor.svassist.core.utils;

public class EcBuildManager {
}
