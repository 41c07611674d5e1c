package com.raltetor.svassist.core.project;

public class EcCodeGenerators {
}
