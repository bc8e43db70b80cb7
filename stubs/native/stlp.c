/*
 * Stand-in for libstlp.so, the C++ runtime that the game loads before its engine on the logo
 * path. The engine stand-in needs no runtime, so this library is empty.
 */
