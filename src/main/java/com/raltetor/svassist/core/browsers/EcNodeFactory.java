package com.raltetor.svassist.core.browsers; public class EcNodeFactory {}
