package com.raltetor.svassist.core.lightweightmodel; public class LWEObjectUtils {}
