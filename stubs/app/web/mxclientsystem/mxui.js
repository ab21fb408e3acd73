// client system stand-in: the sample app's page scripts would start here
console.log("client started");
