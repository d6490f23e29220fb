// Stand-in for the back end IPhoneWebService.asp, which can't be had here: the CMDs of one area.
package com.ixlanor.stub;

class Forms {

	static void register(BackEnd b) {
	}
}
