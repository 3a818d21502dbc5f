// The Geister board shared by open.html, enter.html and history.html.
// Cell codes: 0 empty, 1 R and 2 B (seat 1), 3 X (a ghost whose colour is hidden), 4 r and 5 b
// (seat 2); cell = row * 6 + column.
var SYMBOL = ['', 'R', 'B', '?', 'r', 'b'];

function owner(code) {
	return code === 1 || code === 2 ? 1 : (code === 4 || code === 5 ? 2 : (code === 3 ? 3 : 0));
}

// Moves a ghost and returns the code it took (0 for none).
function applyMove(cells, from, to) {
	var taken = cells[to];
	cells[to] = cells[from];
	cells[from] = 0;
	return taken;
}

// A record: line 0 the start board's name, "* date", "* p1 vs p2", "* R B r b", six board rows,
// "* time", the move lines "* N. a,b c,d", then the result line (missing in a cut record).
function parseRecord(text) {
	var lines = text.split(/\r?\n/);
	var i = 0;
	while (i < lines.length && lines[i].indexOf('* ') !== 0) i++;
	var record = { name: lines[0], players: lines[i + 1].substring(2), cells: [], moves: [], result: '' };
	for (var r = 0; r < 6; r++) {
		var row = lines[i + 3 + r].split(' ');
		for (var c = 1; c < 7; c++) record.cells.push('-RBXrb'.indexOf(row[c]));
	}
	for (i += 10; i < lines.length; i++) {
		var f = lines[i].split(' ');
		if (!/^\d+\.$/.test(f[1] || '')) break;
		for (var k = 2; k < f.length; k++) record.moves.push(f[k].split(',').map(Number));
	}
	if (i < lines.length && lines[i].split(' ')[1] !== 'Comment') record.result = lines[i].substring(2);
	return record;
}

// The cells after the first n moves of a record.
function positionAt(record, n) {
	var cells = record.cells.slice();
	for (var i = 0; i < n && i < record.moves.length; i++) applyMove(cells, record.moves[i][0], record.moves[i][1]);
	return cells;
}

function drawBoard(table, cells, selected, onClick) {
	table.innerHTML = '';
	for (var r = 0; r < 6; r++) {
		var tr = document.createElement('tr');
		for (var c = 0; c < 6; c++) {
			var td = document.createElement('td');
			var i = r * 6 + c, code = cells[i];
			td.textContent = SYMBOL[code] || '';
			td.className = 'seat' + owner(code) + (code === 1 || code === 4 ? ' red' : (code === 2 || code === 5 ? ' blue' : '')) + (i === selected ? ' selected' : '');
			if (onClick) td.onclick = (function (cell) { return function () { onClick(cell); }; })(i);
			tr.appendChild(td);
		}
		table.appendChild(tr);
	}
}

// The live board of open.html and enter.html: it connects to the client at ws://<host>:<port>
// (host from ?host=, localhost by default) and, in HUMAN mode, lets the person play.
function startBoardPage() {
	var params = new URLSearchParams(location.search);
	var ws = new WebSocket('ws://' + (params.get('host') || 'localhost') + ':' + params.get('port'));
	var cells = new Array(36).fill(0), mySeat = 0, myTurn = false, selected = -1, ply = 0;
	var $ = function (id) { return document.getElementById(id); };

	function show() {
		drawBoard($('board'), cells, selected, click);
		['resign', 'drawOffer', 'abort'].forEach(function (id) { $(id).disabled = !myTurn; });
	}
	function status(text) { $('status').textContent = text; }
	function log(text) {
		var li = document.createElement('li');
		li.textContent = text;
		$('moves').appendChild(li);
	}
	function logMove(from, to, taken) {
		log(ply + '. ' + from + ',' + to + (taken === 1 ? ' takes red' : (taken === 2 ? ' takes blue' : '')));
	}
	function askUndo(before) {
		var n = prompt(before + 'How many moves to take back? (none: the game is aborted)', '2');
		send(n && /^\d+$/.test(n) ? 'undo ' + n : 'no');
	}
	function send(text) { ws.send(text); }
	function click(i) {
		if (!myTurn) return;
		if (owner(cells[i]) === mySeat) selected = i;
		else if (selected >= 0 && Math.abs(Math.floor(selected / 6) - Math.floor(i / 6)) + Math.abs(selected % 6 - i % 6) === 1) {
			send('MOV:' + selected + ',' + i);
			myTurn = false;
			selected = -1;
			status('Waiting');
		}
		show();
	}
	function command(text) {
		myTurn = false;
		send(text);
		show();
	}
	$('resign').onclick = function () { command('resign'); };
	$('drawOffer').onclick = function () { command('drawOffer'); };
	$('abort').onclick = function () { command('abort'); };
	$('set').onclick = function () {
		var red = '';
		document.querySelectorAll('#setPanel input:checked').forEach(function (box) { red += box.value; });
		if (red.length !== 4) { status('Choose four red ghosts'); return; }
		send('SET:' + red);
		$('setPanel').style.display = 'none';
		status('Waiting');
	};

	// The initial board: 36 cells, 4 counts, the number of moves, the turn, then five fields a
	// move (move, capture, number, spent, total spent) and the two clocks.
	function initBoard(f) {
		cells = f.slice(0, 36).map(Number);
		$('moves').innerHTML = '';
		var steps = Number(f[40]);
		for (ply = 0; ply < steps;) {
			var m = f[42 + ply * 5].split(' ').map(Number), taken = Number(f[43 + ply * 5]);
			applyMove(cells, m[0], m[1]);
			ply++;
			logMove(m[0], m[1], taken);
		}
		$('clock').textContent = 'Clocks: ' + f[42 + steps * 5] + ' / ' + f[43 + steps * 5] + ' ms';
	}

	ws.onopen = function () { status('Connected'); };
	ws.onclose = function () { status('Disconnected'); myTurn = false; show(); };
	ws.onmessage = function (event) {
		var text = event.data, f = text.split(' ');
		if (/^\d+,/.test(text)) initBoard(text.split(','));
		else if (f[0] === 'players') $('players').textContent = f[1] + ' (R B) vs ' + f[2] + ' (r b)';
		else if (f[0] === 'move') {
			applyMove(cells, Number(f[1]), Number(f[2]));
			ply++;
			logMove(f[1], f[2], Number(f[3]));
			$('clock').textContent = 'Max plies ' + f[4] + ', spent ' + f[5] + ' ms, total ' + f[6] + ' ms, left ' + f[7] + ' ms';
		} else if (f[0] === 'reset_board') {
			cells = new Array(36).fill(0);
			ply = 0;
			$('moves').innerHTML = '';
			$('result').textContent = '';
		} else if (f[0] === 'result') $('result').textContent = text.substring(7);
		else if (f[0] === 'close') { ws.close(); window.close(); status('Closed'); }
		else if (f[0] === 'set') { $('setPanel').style.display = 'block'; status('Choose your four red ghosts'); }
		else if (f[0] === 'genmove') {
			mySeat = Number(f[1]);
			myTurn = true;
			// A refusal just shown stays readable with the request to move.
			var last = $('status').textContent;
			status(/refused$/.test(last) ? last + '. Your move' : 'Your move');
		}
		else if (f[0] === 'drawOffer' && f.length === 1) send('drawOffer ' + (confirm('Your opponent offers a draw. Accept?') ? 1 : 0));
		else if (f[0] === 'drawOffer') status(f[1] === '1' ? 'Draw offer accepted' : 'Draw offer refused');
		else if (f[0] === 'abort' && f[1] === '1') askUndo('Abort accepted. ');
		else if (f[0] === 'abort') status('Abort refused');
		else if (f[0] === 'undo' && f[1] === '1') status('Moves taken back');
		else if (f[0] === 'undo') askUndo('Undo refused. ');
		show();
	};
	show();
}

if (typeof module !== 'undefined') module.exports = { parseRecord: parseRecord, positionAt: positionAt, startBoardPage: startBoardPage };
