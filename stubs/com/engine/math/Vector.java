// Stand-in for the engine's vector type, which the flyer code only constructs.
package com.engine.math;

public class Vector {
}
