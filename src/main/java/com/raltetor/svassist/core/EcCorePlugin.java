package com.raltetor.svassist.core;

public class EcCorePlugin {
}
