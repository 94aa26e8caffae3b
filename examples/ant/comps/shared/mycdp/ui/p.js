var mycdp = true;
